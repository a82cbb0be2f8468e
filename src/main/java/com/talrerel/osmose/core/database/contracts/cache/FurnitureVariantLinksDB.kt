/*
 * Holds the ContractHelper.createIndex result for furniture_variants_link with ASC order, listing
 * variant_id before furniture_id.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object FurnitureVariantLinksDB {

    /**
     * JvmStatic gives Java callers a static getter for this value.
     */
    @JvmStatic
    val SQL_CREATE_INDEX =
        ContractHelper.createIndex(
            "furniture_variants_link", SqlConstants.SortOrder.ASC, "variant_id",
            "furniture_id"
        )
}
