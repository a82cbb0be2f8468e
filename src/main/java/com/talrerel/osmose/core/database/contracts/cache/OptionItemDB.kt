/*
 * Holds a three-column ContractHelper.createIndex result for option_items with ASC order:
 * item_reference, link_type, then furniture_reference.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object OptionItemDB {

    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "option_items", SqlConstants.SortOrder.ASC, "item_reference",
        "link_type",
        "furniture_reference"
    )
}
