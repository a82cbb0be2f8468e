package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.config.AppConfiguration
import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type for the object that can give the Version of the current datalayer
 */
interface VersionProvider {
    /**
     * @return the version result
     */
    fun result(): DataResult

    /**
     * `true` if the store mode is enabled
     */
    val isStoreModeEnabled: Boolean

    /**
     * @return `true` if the projects are hidden
     */
    fun areProjectsHidden(): Boolean

    /** The app's settings sent with the version. */
    fun appConfiguration(): AppConfiguration
}
