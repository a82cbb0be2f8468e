package com.talrerel.osmose.core.database.providers

import android.database.sqlite.SQLiteDatabase
import io.reactivex.Completable

/**
 * The cart kept in the local database.
 */
class CartProvider(private val db: () -> SQLiteDatabase) {
    /** Empties the cart. */
    fun removeAll(): Completable = Completable.fromAction { db().delete("cart", null, null) }
}
