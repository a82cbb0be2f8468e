package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.providers.CartProvider
import com.talrerel.osmose.core.database.providers.CollectionProvider

/**
 * Entry point to the stores of the local database.
 */
object DataManager {
    private val cart = CartProvider { Database.instance()!!.localDb() }

    /** The cart. */
    @JvmStatic
    fun cart(): CartProvider = cart

    /** The bookmarks. */
    @JvmStatic
    fun bookmarks(): CollectionProvider = DatabaseAccess.collectionProvider()
}
