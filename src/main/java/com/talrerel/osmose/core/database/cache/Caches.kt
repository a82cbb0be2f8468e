package com.talrerel.osmose.core.database.cache

import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.database.cache.key.CacheKey

/**
 * The in-memory caches kept over the cache database, by key.
 */
class Caches(db: () -> SQLiteDatabase) {
    private val pois = POICache(db)

    /** The cache of that kind. */
    fun getCache(type: CacheKey.Type): Any = when (type) {
        CacheKey.Type.POIS -> pois
    }

    /** Forgets what every cache holds (after a sync). */
    fun invalidate() = pois.invalidate()
}
