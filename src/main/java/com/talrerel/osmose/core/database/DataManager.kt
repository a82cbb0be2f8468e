package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.providers.CartProvider
import com.talrerel.osmose.core.database.providers.CollectionProvider
import com.talrerel.osmose.core.database.providers.cache.HomeSlideProvider
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Entry point to the stores of the local database.
 */
object DataManager {
    private val cart = CartProvider { Database.instance()!!.localDb() }
    private val slides = HomeSlideProvider { Database.instance()!!.cacheDb() }

    /** Local writes run one after another on this thread, off the caller's. */
    private val writer: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    val instance: DataManager
        get() = this

    /** Local tags of the app's data layer. */
    val localTagProvider: LocalTagProvider
        get() = DataLayer.instance().dataProvider.local().localTag()

    /** Runs a write on the local data thread. */
    fun execute(action: () -> Unit) {
        writer.execute(action)
    }

    /** The cart. */
    @JvmStatic
    fun cart(): CartProvider = cart

    /** The bookmarks. */
    @JvmStatic
    fun bookmarks(): CollectionProvider = DatabaseAccess.collectionProvider()

    /** The trends of the home screen. */
    @JvmStatic
    fun trends(): HomeSlideProvider = slides

    /** The home pages of the home screen. */
    @JvmStatic
    fun homepages(): HomeSlideProvider = slides

    /** Photos and parametric sizes of the catalogue. */
    @JvmStatic
    fun parametricModelProvider(): ParametricModelProvider = ParametricModelProvider.get()
}
