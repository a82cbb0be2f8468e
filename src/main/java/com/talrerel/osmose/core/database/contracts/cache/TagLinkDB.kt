/*
 * Holds two ContractHelper.createIndex results for tag_links, both with ASC order and both built
 * when the object first initializes.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object TagLinkDB {

    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "tag_links", SqlConstants.SortOrder.ASC, "taggable_type",
        "taggable_id"
    )
    /**
     * Covers tag_id alone, apart from the taggable_type and taggable_id pair in the first index.
     */
    @JvmStatic
    val SQL_CREATE_INDEX_2 = ContractHelper.createIndex(
        "tag_links", SqlConstants.SortOrder.ASC, "tag_id"
    )
}
