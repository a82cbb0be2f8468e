package com.talrerel.osmose.core.database.providers.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.database.utils.CursorDataResult
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.LONG
import com.talrerel.osmose.core.database.utils.CursorDataResult.ColumnType.STRING
import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Local tags and their links to taggables (local_tag, local_tag_link). Rows read are: taggable id,
 * tag id, tag name, tag color, tag category.
 */
class LocalTagStore(private val db: () -> SQLiteDatabase) {

    /** Stores a new tag and gives its id. */
    fun createTag(name: String, category: String?, color: String?): Long {
        val values = ContentValues()
        values.put("name", name)
        values.put("category", category)
        values.put("color", color)
        return db().insertOrThrow("local_tag", null, values)
    }

    /** The stored tag of that name and category, if any (no taggable id). */
    fun findTag(name: String, category: String?): DataResult = CursorDataResult(
        if (category == null) {
            db().rawQuery("SELECT NULL, _id, name, color, category FROM local_tag WHERE name = ? AND category IS NULL", arrayOf(name))
        } else {
            db().rawQuery("SELECT NULL, _id, name, color, category FROM local_tag WHERE name = ? AND category = ?", arrayOf(name, category))
        },
        LONG, LONG, STRING, STRING, STRING
    )

    /**
     * Tags linked to taggables of a type: one row per link for the given taggables, or each tag
     * once (with one of its taggables) when no taggable is given.
     */
    fun tagsOf(taggableType: String, taggableIds: Collection<Long>): DataResult {
        val sql = if (taggableIds.isEmpty()) {
            "SELECT MIN(l.taggable_id), t._id, t.name, t.color, t.category FROM local_tag_link l JOIN local_tag t ON t._id = l.tag_id" +
                " WHERE l.taggable_type = ? GROUP BY t._id ORDER BY t.name, t._id"
        } else {
            "SELECT l.taggable_id, t._id, t.name, t.color, t.category FROM local_tag_link l JOIN local_tag t ON t._id = l.tag_id" +
                " WHERE l.taggable_type = ? AND l.taggable_id IN (${taggableIds.joinToString(",") { "?" }})" +
                " ORDER BY l.taggable_id, t.name, t._id"
        }
        val args = listOf(taggableType) + taggableIds.map { it.toString() }
        return CursorDataResult(db().rawQuery(sql, args.toTypedArray()), LONG, LONG, STRING, STRING, STRING)
    }

    /** Links a tag to a taggable. */
    fun link(taggableType: String, taggableId: Long, tagId: Long) {
        val values = ContentValues()
        values.put("taggable_type", taggableType)
        values.put("taggable_id", taggableId)
        values.put("tag_id", tagId)
        db().insertOrThrow("local_tag_link", null, values)
    }

    /** Removes the links of a taggable to the given tags. */
    fun unlink(taggableType: String, taggableId: Long, tagIds: Collection<Long>) {
        for (tagId in tagIds) {
            db().delete(
                "local_tag_link", "taggable_type = ? AND taggable_id = ? AND tag_id = ?",
                arrayOf(taggableType, taggableId.toString(), tagId.toString())
            )
        }
    }
}
