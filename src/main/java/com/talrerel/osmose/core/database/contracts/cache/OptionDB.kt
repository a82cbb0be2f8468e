/*
 * Holds a three-column ContractHelper.createIndex result for options with ASC order:
 * option_item_id, variant_reference, then shade_references.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object OptionDB {

    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "options", SqlConstants.SortOrder.ASC, "option_item_id",
        "variant_reference", "shade_references"
    )
}
