/*
 * Builds the schema strings for the documents table and its documents_temp twin.
 * TableCreator.createEntries turns a table name into one CREATE TABLE string, so both tables get
 * the same columns and the same uniqueness rule. The outer and nested objects then add index
 * statements over those columns, built by ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

/**
 * Documents table objects.
 */
object DocumentDB {
    /**
     * Table creation.
     */
    val SQL_CREATE_ENTRIES = TableCreator.createEntries("documents")

    val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
        "documents",
        SqlConstants.SortOrder.ASC, "fileable_id", "file_type", "fileable_type"
    )
    /**
     * Covers the same three columns as index 1, but in a different order, led by file_type instead
     * of fileable_id.
     */
    val SQL_CREATE_INDEX_2 = ContractHelper.createIndex(
        "documents",
        SqlConstants.SortOrder.ASC, "file_type", "fileable_type", "fileable_id"
    )
    val SQL_CREATE_INDEX_3 = ContractHelper.createIndex(
        "documents",
        SqlConstants.SortOrder.ASC, "downloaded", "ignored"
    )
    val SQL_CREATE_INDEX_4 = ContractHelper.createIndex(
        "documents",
        SqlConstants.SortOrder.ASC, "internal_id", "internal_type"
    )

    /**
     * Temporary documents table.
     */
    object DocumentTempDB {
        /**
         * Table creation.
         */
        val SQL_CREATE_ENTRIES = TableCreator.createEntries("documents_temp")

        // Unlike the documents indexes, this one adds last_modification after internal_id and
        // internal_type.
        val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
            "documents_temp",
            SqlConstants.SortOrder.ASC,
            "internal_id",
            "internal_type",
            "last_modification"
        )
    }

    /**
     * Helper to create [DocumentDB] tables.
     */
    object TableCreator {
        internal fun createEntries(tableName: String): String {
            // For "documents" the string starts "CREATE TABLE documents (_id INTEGER PRIMARY
            // KEY,". The name is inserted as given. downloaded and ignored are NOT NULL, so every
            // insert must supply them. The uniqueClause text follows the comma after
            // last_modification and is closed by " )".
            return "CREATE TABLE " + tableName + " (" +
                "_id INTEGER PRIMARY KEY," +
                "internal_id INTEGER," +
                "internal_type TEXT," +
                "url VARCHAR," +
                "size INTEGER," +
                "position INTEGER," +
                "fileable_id INTEGER," +
                "fileable_type VARCHAR," +
                "file_type VARCHAR," +
                "directory VARCHAR," +
                "downloaded BOOLEAN NOT NULL," +
                "ignored BOOLEAN NOT NULL," +
                "last_modification DATETIME," +
                ContractHelper.uniqueClause(
                    "internal_type",
                    "fileable_type",
                    "internal_id"
                ) +
                " )"
        }
    }
}
