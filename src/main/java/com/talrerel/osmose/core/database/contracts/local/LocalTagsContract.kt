/*
 * Builds ascending SQL index statements for local_tag and local_tag_link through
 * ContractHelper.createIndex. Each index appears twice with identical arguments, as a SQL_CREATE
 * value and as an UPDATE_V22_V23 value, so both must change together.
 */
package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.database.query.SqlConstants
import com.talrerel.osmose.core.database.contracts.ContractHelper

object LocalTagsContract {

    /**
     * Column order matters in this composite index: category leads, so a query that filters on
     * name alone cannot use it.
     */
    object LocalTagDB {
        @JvmStatic
        val SQL_CREATE_INDEX = ContractHelper.createIndex(
            "local_tag",
            SqlConstants.SortOrder.ASC,
            "category",
            "name"
        )

        /**
         * Creates index on version [22..23]
         */
        @JvmStatic
        val UPDATE_V22_V23_2 = ContractHelper.createIndex(
            "local_tag",
            SqlConstants.SortOrder.ASC,
            "category",
            "name"
        )
    }

    object LocalTagLinkDB {
        /**
         * Covers the taggable_id and taggable_type pair that ProjectContract's delete trigger
         * filters on.
         */
        @JvmStatic
        val SQL_CREATE_INDEX_1 = ContractHelper.createIndex(
            "local_tag_link",
            SqlConstants.SortOrder.ASC,
            "taggable_type",
            "taggable_id"
        )
        /**
         * Needed on its own because tag_id is not the leading column of the first index.
         */
        @JvmStatic
        val SQL_CREATE_INDEX_2 = ContractHelper.createIndex(
            "local_tag_link",
            SqlConstants.SortOrder.ASC,
            "tag_id"
        )

        /**
         * Creates index on version [22..23]
         */
        @JvmStatic
        val UPDATE_V22_V23_2 = ContractHelper.createIndex(
            "local_tag_link",
            SqlConstants.SortOrder.ASC,
            "taggable_type",
            "taggable_id"
        )

        /**
         * Creates index on version [22..23]
         */
        @JvmStatic
        val UPDATE_V22_V23_3 = ContractHelper.createIndex(
            "local_tag_link",
            SqlConstants.SortOrder.ASC,
            "tag_id"
        )
    }
}
