/*
 * Precomputes SQL strings that create ascending single-column indexes on the TempRawData table.
 */
package com.talrerel.osmose.core.database.contracts

import com.talrerel.osmose.core.database.query.SqlConstants.SortOrder

object CatalogTempContracts {
    object TempRawDataDB {
        /**
         * Yields CREATE INDEX IF NOT EXISTS TempRawData_raw_long_1_idx ON TempRawData(raw_long_1
         * ASC).
         */
        val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex("TempRawData", SortOrder.ASC, "raw_long_1")
        val SQL_CREATE_INDEX_2: String = ContractHelper.createIndex("TempRawData", SortOrder.ASC, "raw_string_1")
    }
}
