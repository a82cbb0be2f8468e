package com.talrerel.osmose.core.database.query

/**
 * Constants shared by the SQL statements of the cache and local databases.
 */
object SqlConstants {
    /**
     * Order of the columns of an index or of an ORDER BY clause.
     */
    enum class SortOrder {
        ASC,
        DESC
    }
}
