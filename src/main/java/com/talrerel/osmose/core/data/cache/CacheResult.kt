package com.talrerel.osmose.core.data.cache

/**
 * One object the server returned for the cache, as the map of its fields.
 *
 * @param values the object's fields, by server field name
 * @param fromServer true when the object comes from a server answer (not from a cached JSON file)
 */
class CacheResult(val values: Map<String, Any?>, val fromServer: Boolean) {

    /** A numeric field as a long; a missing or non-numeric field throws. */
    fun getLong(key: String): Long = when (val value = values[key]) {
        is Number -> value.toLong()
        is String -> value.toLong()
        else -> throw IllegalArgumentException("No numeric value for $key")
    }
}
