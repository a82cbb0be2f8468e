package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.providers.CollectionProvider
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Company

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

    /** What the cache holds for a download, and the catalogs' companies and parametric sizes. */
    @JvmStatic
    val parametricModelProvider: ParametricModelProvider
        get() = ParametricModelProvider.instance()

    /** The companies of the catalogs. */
    @JvmStatic
    fun companies(): Companies = Companies

    object Companies {
        /** The company [catalog] belongs to, null when the cache holds none. */
        fun companyFor(catalog: Catalog): Company? = ParametricModelProvider.instance().companyOf(catalog)
    }

    /** True if the furniture is bookmarked. */
    fun isBookmarked(furnitureId: Long): Boolean = collectionProvider.isBookmarked(furnitureId)
}
