/*
 * Holds the result of ContractHelper.createIndex for dynamic_field_link with ASC order, computed
 * once when the object initializes.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object DynamicFieldLinkDB {

    /**
     * JvmStatic exposes this value to Java callers as a static getter.
     */
    @JvmStatic
    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "dynamic_field_link", SqlConstants.SortOrder.ASC, "fieldable_type",
        "fieldable_id"
    )
}
