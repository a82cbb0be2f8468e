/*
 * Forwards the end of a CommandService mode switch to the project state, telling it the cache with
 * this id is unloaded.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService

internal class CacheUnloadDoneCallback constructor(private val state: ProjectState, private val id: Long) : CommandService.ModeSwitchDoneListener {
    override fun onDone() = state.onCacheUnloaded(id)
}
