package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.providers.CollectionProvider

/**
 * Access to the user's data in the local database.
 */
object DatabaseAccess {
    private val collectionProvider = CollectionProvider { Database.instance()!!.localDb() }

    @JvmStatic
    fun getInstance(): DatabaseAccess = this

    /** The bookmarks. */
    @JvmStatic
    fun collectionProvider(): CollectionProvider = collectionProvider

    /** True if the furniture is bookmarked. */
    fun isBookmarked(furnitureId: Long): Boolean = collectionProvider.isBookmarked(furnitureId)
}
