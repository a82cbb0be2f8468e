/*
 * Holds two ascending index statements for category_predefinedproject_links, built by
 * ContractHelper.createIndex: one on category_id and one on predefined_project_id, so each side of
 * the link has its own index.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object CategoryPredefinedProjectLinkDB {

    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "category_predefinedproject_links",
        SqlConstants.SortOrder.ASC, "category_id"
    )
    val SQL_CREATE_INDEX_2 = ContractHelper.createIndex(
        "category_predefinedproject_links",
        SqlConstants.SortOrder.ASC, "predefined_project_id"
    )
}
