package com.talrerel.osmose.core.controller.states

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.callbacks.ARStatesInterface
import com.talrerel.osmose.core.configurator.ConfiguratorListeners
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

/**
 * What the configurator shows: its 3D mode, the displayed project and its configurations.
 */
class ConfiguratorState : Serializable {
    /** The 3D mode displayed (or being switched to). */
    var mode3d: Mode3d = Mode3d.VIEWER

    /** The project displayed, with how it was loaded. */
    var projectState: ProjectState = ProjectState()

    private var shadeCategory: Optional<com.talrerel.osmose.core.model.objects.server.ShadeCategory> = Optional.absent()

    /** The shade category chosen in the banner recap, absent when none is. */
    fun selectedShadeCategory(): Optional<com.talrerel.osmose.core.model.objects.server.ShadeCategory> = shadeCategory

    fun selectShadeCategory(category: Optional<com.talrerel.osmose.core.model.objects.server.ShadeCategory>) {
        shadeCategory = category
    }

    /** The configurations displayed, looked up by instance id. */
    val configurations = DisplayedConfigurations()

    inner class DisplayedConfigurations : Serializable {
        fun all(): List<Configuration> = projectState.project.allConfigurations()

        fun find(instanceId: Long): Optional<Configuration> =
            Optional.fromNullable(all().firstOrNull { it.instanceId() == instanceId })

        fun isEmpty(): Boolean = all().isEmpty()

        override fun toString(): String = all().toString()
    }

    /** Told when the user context, the tutorial or the AR tracking changes. */
    @Transient
    internal var listeners: ConfiguratorListeners? = null

    /** What the user is doing in the configurator (AR steps, white page steps). */
    internal var contextState: UserContext.UserContextState = UserContext.UserContextState.IDLE
        private set

    /** Same as [contextState]: where the user is in the AR session, told to the screen over the 3D view. */
    internal val arState: UserContext.UserContextState
        get() = contextState

    /** Where the user is in the 3D tutorial. */
    internal var tutorialState: UserContext.UserTutorialState = UserContext.UserTutorialState.IDLE
        private set

    /** The camera tracking as the AR engine last reported it. */
    var trackingState: ARStatesInterface.TrackingState = ARStatesInterface.TrackingState.STOPPED
        private set

    /** How the state is displayed. */
    val settings = DisplaySettings()

    inner class DisplaySettings : Serializable {
        /** @return whether the 3D mode shows the live camera picture */
        fun useCamera(): Boolean = mode3d.useCamera()
    }

    /** The data displayed. */
    val data = Data()

    inner class Data : Serializable {
        /** The displayed project. */
        val repository: Project
            get() = projectState.project
    }

    /** Changes the user context; listeners hear it when it changes, or always with forceRefresh. */
    internal fun changeUserContext(newContext: UserContext.UserContextState, forceRefresh: Boolean) {
        if (newContext != contextState || forceRefresh) {
            contextState = newContext
            listeners?.forEach(ConfiguratorContextualEventsListener::class.java) { it.userContextChanged() }
        }
    }

    /** Changes the tutorial state; listeners hear it when it changes, or always with forceRefresh. */
    internal fun changeUserTutorial(newTutorial: UserContext.UserTutorialState, forceRefresh: Boolean) {
        if (newTutorial != tutorialState || forceRefresh) {
            tutorialState = newTutorial
            listeners?.forEach(ConfiguratorContextualEventsListener::class.java) { it.userTutorialChanged() }
        }
    }

    /** The AR engine reports a tracking state; listeners hear of a change. */
    fun onARInput(arEvent: ARStatesInterface.TrackingState) {
        if (arEvent != trackingState) {
            trackingState = arEvent
            listeners?.forEach(ConfiguratorContextualEventsListener::class.java) { it.arStateChanged() }
        }
    }

    /** Where the load of a part picked from a chooser is. */
    enum class LoadState {
        DOWNLOADING,
        LOADING_IN_3D,
        DONE,
        ERROR,
    }

    /**
     * Values the configurator is started or re-opened with (intent extras, opener parameters).
     */
    enum class ConfiguratorStateKey {
        /** The [ProjectState] to load once the configurator runs. */
        STATE_TO_LOAD,
        /** The [Mode3d] to open in. */
        OPENING_MODE,
        /** Whether the opening intent carries its own action, which then replaces the load. */
        HAS_OPENING_ACTION,
    }
}
