/*
 * Holds two index statements for the assembly_locations table, one on internal_id and one on
 * location_type, each built ascending by ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object AssemblyLocationDB {
    val SQL_CREATE_INDEX_1 =
        ContractHelper.createIndex("assembly_locations", SqlConstants.SortOrder.ASC, "internal_id")
    val SQL_CREATE_INDEX_2 = ContractHelper.createIndex(
        "assembly_locations",
        SqlConstants.SortOrder.ASC,
        "location_type"
    )
}
