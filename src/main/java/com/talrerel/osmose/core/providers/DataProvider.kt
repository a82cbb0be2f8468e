package com.talrerel.osmose.core.providers

interface DataProvider {
    /**
     * Provides access to the local data (configuration, environment, local tags, projects).
     */
    fun local(): LocalProvider

    /**
     * Provides access to the cached data providers.
     */
    fun cached(): CacheProvider
}
