/*
 * Wraps a parsed JSON project export as a DataProvider: construction rejects any export version
 * other than 1, local() gives a fresh NavigationState over this provider, and cached() returns the
 * shared ApiRegistry cache.
 */
package com.talrerel.osmose.core.controller.json.reader.base

import com.talrerel.osmose.core.controller.exceptions.ProjectVersionNeedsUpdateException as HigherVersionException
import com.talrerel.osmose.core.controller.exceptions.ProjectVersionUnreadableException as LowerVersionException
import com.talrerel.osmose.core.controller.utils.json.reader.NavigationState
import com.talrerel.osmose.core.providers.CacheProvider
import com.talrerel.osmose.core.providers.DataProvider
import com.talrerel.osmose.core.providers.LocalProvider
import com.talrerel.osmose.core.database.ApiRegistry
import com.talrerel.osmose.core.tools.json.JsonResult

/**
 * JSON data provider.
 */
class JsonProvider(internal val json: JsonResult) : DataProvider {
    private val jsonVersion: Int

    init {
        // The !! throws when the version key is missing; for a present value, 2 or more trips the
        // first check and 0 or below the second.
        this.jsonVersion = json.getInteger("project_export_version")!!
        if (jsonVersion > 1) {
            throw HigherVersionException("Trying to read a project with version " + jsonVersion + ", highest supported version is 1")
        }
        if (jsonVersion <= 0) {
            throw LowerVersionException("Trying to read a project with version " + jsonVersion + ", lowest supported version is 1")
        }
    }

    /**
     * Each call builds a new NavigationState.
     */
    override fun local(): LocalProvider = NavigationState(this)

    override fun cached(): CacheProvider = ApiRegistry.cacheProvider
}
