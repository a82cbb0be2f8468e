/*
 * Holds the ContractHelper.createIndex result for shade_category_links with ASC order, listing
 * shade_id before shade_category_id.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object ShadeCategoryLinkDB {

    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "shade_category_links", SqlConstants.SortOrder.ASC, "shade_id",
        "shade_category_id"
    )
}
