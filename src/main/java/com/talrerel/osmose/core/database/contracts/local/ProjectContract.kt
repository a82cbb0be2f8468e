package com.talrerel.osmose.core.database.contracts.local

import com.talrerel.osmose.core.model.interfaces.Taggable

object ProjectContract {
    /**
     * The trigger deletes only PROJECT links because other taggable types can share the same _id.
     * IF NOT EXISTS makes re-running it harmless.
     */
    object ProjectDB {
        /**
         * Removes the local tag links of a deleted project.
         */
        @JvmStatic
        val SQL_CREATE_TRIGGER = ("CREATE TRIGGER IF NOT EXISTS project_delete_cleanup AFTER DELETE ON project "
                +
                "BEGIN " +
                "DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"${Taggable.TaggableType.PROJECT.dbValue}\"; " +
                "END;")

        /** Adds the project's photo when upgrading from version 36 to 37. */
        @JvmStatic
        val UPDATE_V36_V37_1 = "ALTER TABLE project ADD COLUMN photo TEXT"
    }
}
