package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.states.ProjectState.ConfigurationLoadType
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The configurator: what it displays ([state]), the screen state around the 3D view ([ui]) and
 * its listeners. States to display are merged into the displayed project as their load type says.
 */
class ConfiguratorControllerImpl : ConfiguratorController {
    internal val listeners = ConfiguratorListeners()
    val ui: ConfiguratorUI = ConfiguratorUI(listeners)
    val state: ConfiguratorState = ConfiguratorState()

    private var active = false
    private var running = false

    override val isReady: Boolean
        get() = active && running

    override fun isActive(): Boolean = active

    override fun isRunning(): Boolean = running

    override fun addListener(listener: Any) = listeners.add(listener)

    override fun removeListener(listener: Any) = listeners.remove(listener)

    override fun ui(): ConfiguratorUI = ui

    override fun state(): ConfiguratorState = state

    /** The configurator screen started (true) or stopped (false). */
    fun setActive(active: Boolean) {
        this.active = active
    }

    /** The 3D engine started (true) or stopped (false). */
    fun setRunning(running: Boolean) {
        this.running = running
    }

    override fun display(state: ProjectState) {
        val displayed = this.state.projectState
        val merged: ProjectState
        if (state.loadType.isClean) {
            merged = state
        } else {
            merged = displayed
            for (toReplace in state.configurationsToReplace) {
                merged.project.removeConfiguration(toReplace)
            }
            for (configuration in state.project.basicConfigurations()) {
                merged.project.addConfiguration(configuration)
            }
            merged.loadType = state.loadType
        }
        this.state.projectState = merged
        if (state.preferred3dMode.isPresent) {
            applyOpeningMode(state.preferred3dMode.get())
        }
    }

    override fun openProject(project: Project) {
        val state = ProjectState()
        state.project = project
        state.loadType = ConfigurationLoadType.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        display(state)
    }

    /** Switches to the 3D mode the configurator is opened in; listeners hear of a change. */
    fun applyOpeningMode(mode3d: Mode3d) {
        if (state.mode3d != mode3d) {
            state.mode3d = mode3d
            listeners.forEach(ConfiguratorGlobalListener::class.java) { it.on3DmodeChanged() }
        }
    }

    override fun authorizeActivityClosing(): Boolean = true

    override fun updateLuminosity() {}

    override fun updateContrast() {}

    override fun updateSaturation() {}

    override fun updateFilters() {}

    override fun updateAntialiasing() {}
}
