/*
 * Holds index SQL for TempProjectTagLinks; both constants build the same ascending project_id
 * index statement.
 */
package com.talrerel.osmose.core.database.contracts

import com.talrerel.osmose.core.database.query.SqlConstants.SortOrder

object LocalTempContracts {
    object TempProjectTagLinksDB {
        val SQL_CREATE_INDEX: String = ContractHelper.createIndex(
            "TempProjectTagLinks",
            SortOrder.ASC,
            "project_id"
        )

        /**
         * The index name matches SQL_CREATE_INDEX, so IF NOT EXISTS makes running both harmless.
         */
        val UPDATE_V23_V24_2: String = ContractHelper.createIndex(
            "TempProjectTagLinks",
            SortOrder.ASC,
            "project_id"
        )
    }
}
