package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.providers.cache.SqlCacheProvider
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.providers.cache.CategoryProvider
import com.talrerel.osmose.core.providers.CacheProvider

/**
 * Where the data of the app comes from: the cache database filled by the sync.
 */
class ApiRegistry private constructor() {

    /** True when the data is read from the cache database rather than straight from the server. */
    fun isCached(): Boolean = true

    /** Categories of the cache. */
    fun categoryProvider(): CategoryProvider = cacheProvider.categoryProvider()

    /** True once the API stage of a download has stored what the app needs. */
    fun isReady(): Boolean =
        ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, true) != NavigationState.EMPTY

    companion object {
        private val instance = ApiRegistry()

        /** Providers of the cached data. */
        @JvmStatic
        val cacheProvider: CacheProvider = SqlCacheProvider({ Database.instance()!!.cacheDb() })

        @JvmStatic
        fun instance(): ApiRegistry = instance

        @JvmStatic
        fun getInstance(): ApiRegistry = instance
    }
}
