/*
 * Keeps the captures in one SQLite table, where each row is found by its type and `_id`. The mask
 * is stored as text, the lines in their encoded text form, and the pose data of user captures as a
 * Java-serialized blob. The database is fetched through the supplied function on every call rather
 * than held. `insert` returns a new object carrying the generated id, and `find` rebuilds the
 * subclass that matches the type before setting the mask and lines again. The updates throw when
 * no row matches, while `delete` does not.
 */
package com.talrerel.osmose.core.datalayer.services.capture

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.CaptureLines
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Mask
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.tools.tools_3d.TCapturePoseData
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** The captures of the local database (table capture), each of a type, with its picture file's name. */
class CaptureStore(private val db: () -> SQLiteDatabase) {

    /** Stores a new capture; @return it with the id it was given. */
    fun insert(capture: BaseCapture): BaseCapture {
        // The pose_data column is left unset, so it is NULL, for white pages and for user captures
        // without pose data; `find` reads that back as null.
        val values = ContentValues().apply {
            put("type", capture.type().name)
            put("file_name", capture.fileName())
            put("mask", capture.mask().data())
            put("lines", capture.lines().encode())
            if (capture is UserCapture && capture.poseData() != null) put("pose_data", serialize(capture.poseData()))
        }
        // `insertOrThrow` raises an SQLException on failure instead of returning -1, so a failed
        // insert never produces a capture with id -1.
        val id = db().insertOrThrow(TABLE, null, values)
        // The argument keeps its old id, so callers must go on with the returned copy.
        return copyWithId(capture, id)
    }

    /** The stored capture of the type and id, absent when there is none. */
    fun find(type: BaseCapture.CaptureType, id: Long): Optional<BaseCapture> =
        db().rawQuery(
            "SELECT _id, file_name, mask, lines, pose_data FROM $TABLE WHERE type = ? AND _id = ?",
            arrayOf(type.name, id.toString())
        ).use { cursor ->
            if (!cursor.moveToFirst()) return Optional.absent()
            // The type column is not read back; the query already filters on it, so the caller's
            // type picks the subclass.
            val capture: BaseCapture = when (type) {
                BaseCapture.CaptureType.USER -> UserCapture(
                    cursor.getLong(0), cursor.getString(1),
                    if (cursor.isNull(4)) null else deserialize(cursor.getBlob(4))
                )
                BaseCapture.CaptureType.WHITEPAGE -> WhitePageCapture(cursor.getLong(0), cursor.getString(1))
            }
            // Mask and lines are not constructor arguments, so they are set once the capture is
            // built.
            capture.setMask(Mask(cursor.getString(2)))
            capture.setLines(CaptureLines.decode(cursor.getString(3)))
            Optional.of(capture)
        }

    /**
     * Throws `IllegalStateException` through `update` when no row has this type and id;
     * `SaveMaskTask` catches it and puts the previous mask back.
     */
    fun updateMask(type: BaseCapture.CaptureType, id: Long, mask: Mask) =
        update(type, id, ContentValues().apply { put("mask", mask.data()) })

    fun updateLines(type: BaseCapture.CaptureType, id: Long, lines: CaptureLines) =
        update(type, id, ContentValues().apply { put("lines", lines.encode()) })

    /** Removes the stored capture of the type and id. */
    fun delete(type: BaseCapture.CaptureType, id: Long) {
        // Removing a capture that is not stored changes nothing and raises nothing, unlike the
        // updates.
        db().delete(TABLE, "type = ? AND _id = ?", arrayOf(type.name, id.toString()))
    }

    private fun update(type: BaseCapture.CaptureType, id: Long, values: ContentValues) {
        // `update` returns the number of rows changed, so zero means no stored row has this type
        // and id.
        if (db().update(TABLE, values, "type = ? AND _id = ?", arrayOf(type.name, id.toString())) == 0) {
            throw IllegalStateException("No stored capture $type $id")
        }
    }

    /**
     * Any capture that is not a `UserCapture` is rebuilt as a `WhitePageCapture`.
     */
    private fun copyWithId(capture: BaseCapture, id: Long): BaseCapture {
        val copy: BaseCapture = when (capture) {
            is UserCapture -> UserCapture(id, capture.fileName(), capture.poseData())
            else -> WhitePageCapture(id, capture.fileName())
        }
        copy.setMask(capture.mask())
        copy.setLines(capture.lines())
        return copy
    }

    /**
     * Closing the `ObjectOutputStream` inside `use` flushes it before `toByteArray` reads the
     * buffer. `writeObject` throws `NotSerializableException` if any object in the graph is not
     * `Serializable`.
     */
    private fun serialize(poseData: TCapturePoseData): ByteArray =
        ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(poseData) } }.toByteArray()

    /**
     * The cast throws `ClassCastException` if the blob holds an object of another class.
     */
    private fun deserialize(bytes: ByteArray): TCapturePoseData =
        ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as TCapturePoseData }

    companion object {
        const val TABLE = "capture"

        /**
         * type and file_name are NOT NULL, so an insert without them fails. AUTOINCREMENT keeps
         * the ids of deleted rows from being given again.
         */
        const val SQL_CREATE = "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL," +
            " file_name TEXT NOT NULL, mask TEXT, lines TEXT, pose_data BLOB)"
    }
}
