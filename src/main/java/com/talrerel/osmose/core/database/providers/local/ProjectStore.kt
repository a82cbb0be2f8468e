package com.talrerel.osmose.core.database.providers.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract.ConfigurationDB
import com.talrerel.osmose.core.database.utils.CursorDataResult
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.LONG
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.STRING
import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Projects (project table) and the configurations they hold. Project rows read are: id, name,
 * date, environment type, environment id, photo.
 */
class ProjectStore(private val db: () -> SQLiteDatabase) {

    /** Projects, the visible ones only if asked, one project if an id is given, by name if a text is given. */
    fun projects(onlyVisible: Boolean, projectId: Long?, nameContains: String?): DataResult {
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        if (onlyVisible) where.add("visible = 1")
        if (projectId != null) {
            where.add("_id = ?")
            args.add(projectId.toString())
        }
        if (!nameContains.isNullOrEmpty()) {
            where.add("name LIKE ?")
            args.add("%$nameContains%")
        }
        return CursorDataResult(
            db().rawQuery(
                "SELECT _id, name, date, environment_type, environment_id, photo FROM project" +
                    (if (where.isEmpty()) "" else where.joinToString(" AND ", " WHERE ")) + " ORDER BY date DESC, _id DESC",
                args.toTypedArray()
            ),
            LONG, STRING, STRING, STRING, LONG, STRING
        )
    }

    /** Ids of the projects (one column). */
    fun allIds(onlyVisible: Boolean): DataResult = CursorDataResult(
        db().rawQuery("SELECT _id FROM project" + (if (onlyVisible) " WHERE visible = 1" else "") + " ORDER BY _id", null),
        LONG
    )

    /** Stores a new project and gives its id. */
    fun create(name: String, date: String, environmentType: String?, environmentId: Long?, visible: Boolean, photo: String?): Long {
        val values = values(name, date, environmentType, environmentId, photo)
        values.put("visible", visible)
        return db().insertOrThrow("project", null, values)
    }

    /** Updates the basic information of a project. */
    fun update(projectId: Long, name: String, date: String, environmentType: String?, environmentId: Long?, photo: String?) {
        db().update("project", values(name, date, environmentType, environmentId, photo), "_id = ?", arrayOf(projectId.toString()))
    }

    /** Deletes a project (its tag links go with it, through the table's trigger); gives the number of rows deleted. */
    fun delete(projectId: Long): Long = db().delete("project", "_id = ?", arrayOf(projectId.toString())).toLong()

    /** Puts configurations in a project. */
    fun linkConfigurations(projectId: Long, configurationIds: Collection<Long>) = setProject(projectId, configurationIds)

    /** Takes configurations out of a project. */
    fun unlinkConfigurations(projectId: Long, configurationIds: Collection<Long>) {
        for (id in configurationIds) {
            val values = ContentValues()
            values.putNull("project_id")
            db().update(ConfigurationDB.TABLE_NAME, values, "_id = ? AND project_id = ?", arrayOf(id.toString(), projectId.toString()))
        }
    }

    /** Configurations of projects: configuration id, project id. */
    fun linkedConfigurations(projectIds: Collection<Long>): DataResult = CursorDataResult(
        db().rawQuery(
            "SELECT _id, project_id FROM ${ConfigurationDB.TABLE_NAME} WHERE project_id IN (${projectIds.joinToString(",") { "?" }})" +
                " ORDER BY project_id, _id",
            projectIds.map { it.toString() }.toTypedArray()
        ),
        LONG, LONG
    )

    private fun setProject(projectId: Long, configurationIds: Collection<Long>) {
        for (id in configurationIds) {
            val values = ContentValues()
            values.put("project_id", projectId)
            db().update(ConfigurationDB.TABLE_NAME, values, "_id = ?", arrayOf(id.toString()))
        }
    }

    private fun values(name: String, date: String, environmentType: String?, environmentId: Long?, photo: String?) = ContentValues().apply {
        put("name", name)
        put("date", date)
        put("environment_type", environmentType)
        put("environment_id", environmentId)
        put("photo", photo)
    }
}
