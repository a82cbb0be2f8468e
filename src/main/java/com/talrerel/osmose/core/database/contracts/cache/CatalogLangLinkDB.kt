/*
 * Holds one ascending index statement for catalog_lang_links on catalog_id, built by
 * ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object CatalogLangLinkDB {
    val SQL_CREATE_INDEX_1 =
        ContractHelper.createIndex("catalog_lang_links", SqlConstants.SortOrder.ASC, "catalog_id")
}
