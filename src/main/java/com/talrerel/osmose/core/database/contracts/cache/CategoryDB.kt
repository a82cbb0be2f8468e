/*
 * Holds three single-column ascending index statements for the categories table, built by
 * ContractHelper.createIndex, on parent_id, catalog_id and main_category in that order.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object CategoryDB {
    val SQL_CREATE_INDEX_1 =
        ContractHelper.createIndex("categories", SqlConstants.SortOrder.ASC, "parent_id")
    val SQL_CREATE_INDEX_2 =
        ContractHelper.createIndex("categories", SqlConstants.SortOrder.ASC, "catalog_id")
    val SQL_CREATE_INDEX_3 =
        ContractHelper.createIndex("categories", SqlConstants.SortOrder.ASC, "main_category")
}
