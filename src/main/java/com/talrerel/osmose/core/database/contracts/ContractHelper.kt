/*
 * Builds SQL fragments as plain strings: index-creation statements and a UNIQUE constraint clause.
 * Neither function keeps state, so callers can store results as constants.
 */
package com.talrerel.osmose.core.database.contracts

import com.google.common.base.Joiner
import com.talrerel.osmose.core.database.query.SqlConstants.SortOrder

object ContractHelper {
    // Builds "CREATE INDEX IF NOT EXISTS <table>_<col>_..._idx ON <table>(<col> <order>,...)"
    fun createIndex(
        tableName: String,
        orderBy: SortOrder,
        vararg columns: String
    ): String {
        // Rejects any SortOrder value other than ASC and DESC.
        val order = when (orderBy) {
            SortOrder.ASC -> " ASC"
            SortOrder.DESC -> " DESC"
            else -> throw IllegalArgumentException("Unsuported order by : $orderBy")
        }
        return StringBuilder("CREATE INDEX IF NOT EXISTS ").apply {
            append(tableName)
            append("_")
            // The index name joins every column, so ("T", ASC, "a", "b") gives T_a_b_idx, and no
            // columns gives T_idx.
            columns.forEach { column ->
                append(column)
                append("_")
            }
            append("idx ON ")
            append(tableName)
            append("(")
            // The single direction follows each column, giving (a ASC,b ASC).
            columns.forEachIndexed { i, column ->
                if (i != 0) {
                    append(",")
                }
                append(column)
                append(order)
            }
            append(")")
        }.toString()
    }

    /**
     * ("a", "b") yields " UNIQUE (a,b) ON CONFLICT ABORT "; the outer spaces let it be
     * concatenated directly.
     */
    fun uniqueClause(vararg columns: String): String =
        StringBuilder(" UNIQUE (").apply {
            Joiner.on(',').appendTo(this, columns)
        }.append(") ON CONFLICT ABORT ").toString()
}
