package com.talrerel.osmose.core.database.providers

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.processors.BehaviorProcessor
import java.util.Date

/**
 * The user's bookmarks: a collection of furniture ids kept in the local database.
 */
class CollectionProvider(private val db: () -> SQLiteDatabase) {

    private val changes = BehaviorProcessor.createDefault(Unit)

    /** Adds furnitures to the bookmarks; one already there keeps its date. */
    fun add(furnitureIds: Collection<Long>) {
        val date = DateFormats.format(Date())
        for (id in furnitureIds) {
            val values = ContentValues()
            values.put("furniture_id", id)
            values.put("date", date)
            db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
        }
        changes.onNext(Unit)
    }

    /** Removes furnitures from the bookmarks. */
    fun remove(furnitureIds: Collection<Long>) {
        for (id in furnitureIds) {
            db().delete(TABLE, "furniture_id = ?", arrayOf(id.toString()))
        }
        changes.onNext(Unit)
    }

    /** True if the furniture is bookmarked. */
    fun isBookmarked(furnitureId: Long): Boolean =
        db().rawQuery("SELECT 1 FROM $TABLE WHERE furniture_id = ?", arrayOf(furnitureId.toString()))
            .use { it.moveToFirst() }

    /** Bookmarked furniture ids, latest first; emits again at every change. */
    fun furnitureIds(): Flowable<List<Long>> = changes.map {
        db().rawQuery("SELECT furniture_id FROM $TABLE ORDER BY date DESC, furniture_id", null).use { cursor ->
            val ids = ArrayList<Long>(cursor.count)
            while (cursor.moveToNext()) ids.add(cursor.getLong(0))
            ids as List<Long>
        }
    }

    /** Bookmarks furnitures when run. */
    class AddBookmarkAction(private val provider: CollectionProvider, private val furnitureIds: List<Long>) : Action {
        override fun run() = provider.add(furnitureIds)
    }

    /** Removes furnitures from the bookmarks when run. */
    class RemoveBookmarkAction(private val provider: CollectionProvider, private val furnitureIds: List<Long>) : Action {
        override fun run() = provider.remove(furnitureIds)
    }

    private companion object {
        const val TABLE = "bookmarks"
    }
}
