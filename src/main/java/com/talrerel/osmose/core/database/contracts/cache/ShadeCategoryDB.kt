/*
 * Holds a one-column ContractHelper.createIndex result for shade_categories on parent_id with ASC
 * order, computed when the object first initializes.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object ShadeCategoryDB {

    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "shade_categories", SqlConstants.SortOrder.ASC,
        "parent_id"
    )
}
