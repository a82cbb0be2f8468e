package com.talrerel.osmose.core.database.providers

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import io.reactivex.Completable
import java.util.Date

/**
 * The cart kept in the local database: one row per stored configuration (or project) with its
 * quantity.
 */
class CartProvider(private val db: () -> SQLiteDatabase) {
    /** One line of the cart. */
    class Entry(val id: Long, val configurationId: Long, val projectId: Long, val quantity: Int)

    /** Empties the cart. */
    fun removeAll(): Completable = Completable.fromAction { db().delete("cart", null, null) }

    /**
     * Puts a stored configuration (of the stored project, if any) in the cart, with a quantity of
     * one; gives the line's id.
     */
    fun addConfiguration(configurationId: Long, projectId: Long? = null): Long {
        val values = ContentValues()
        values.put("configuration_id", configurationId)
        values.put("project_id", projectId)
        values.put("quantity", 1)
        values.put("date", DateFormats.format(Date()))
        return db().insert("cart", null, values)
    }

    /** The lines of the cart, in the order they were added. */
    fun entries(): List<Entry> =
        db().rawQuery("SELECT _id, configuration_id, project_id, quantity FROM cart ORDER BY _id", null).use { cursor ->
            val entries = ArrayList<Entry>(cursor.count)
            while (cursor.moveToNext()) {
                entries.add(Entry(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3)))
            }
            entries
        }

    /** Sets the quantity of the line of the stored configuration. */
    fun setQuantity(configurationId: Long, quantity: Int) {
        val values = ContentValues()
        values.put("quantity", quantity)
        db().update("cart", values, "configuration_id = ?", arrayOf(configurationId.toString()))
    }

    /** Takes the line of the stored configuration out of the cart. */
    fun removeConfiguration(configurationId: Long) {
        db().delete("cart", "configuration_id = ?", arrayOf(configurationId.toString()))
    }
}
