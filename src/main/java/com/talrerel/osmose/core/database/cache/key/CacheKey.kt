package com.talrerel.osmose.core.database.cache.key

/**
 * Keys of the in-memory caches kept over the cache database.
 */
object CacheKey {
    /** Kind of objects a cache holds. */
    enum class Type {
        /** Points of information, by catalog. */
        POIS
    }
}
