/*
 * Holds a one-column ContractHelper.createIndex result for ecolix_option on current_article_id
 * with ASC order, built on first access.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object EcolixOptionDB {

    @JvmStatic
    val SQL_CREATE_INDEX = ContractHelper.createIndex(
        "ecolix_option", SqlConstants.SortOrder.ASC,
        "current_article_id"
    )
}
