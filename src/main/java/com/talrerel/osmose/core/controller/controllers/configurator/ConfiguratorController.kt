package com.talrerel.osmose.core.controller.controllers.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.configurator.ArStateController
import com.talrerel.osmose.core.controller.configuration.configurator.Configurator
import com.talrerel.osmose.core.configurator.ConfiguratorSettings
import com.talrerel.osmose.core.configurator.DrawingEditor
import com.talrerel.osmose.core.configurator.ConfiguratorUI
import com.talrerel.osmose.core.configurator.ConfiguratorVisualization
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart

/**
 * The 3D configurator as the screens and the other controllers see it.
 */
interface ConfiguratorController {
    /** Whether the configurator runs and can display a state at once. */
    val isReady: Boolean

    /** The settings' offer to download the full catalogue. */
    fun getDownloadAllVisibility(): Configurator.DownloadAllVisibility = Configurator.downloadAllVisibility()

    /** Whether the configurator screen is started (its states may change). */
    fun isActive(): Boolean

    /** Whether the configurator screen is there to work on its project (same as [isActive]). */
    fun isAvailable(): Boolean = isActive()

    /** Whether the 3D engine runs (its render settings can be updated). */
    fun isRunning(): Boolean

    /** Whether the configurator screen is shown (started and not yet closed). */
    fun isDisplayed(): Boolean

    /**
     * Registers a listener of any of the configurator listener interfaces
     * (core.controller.listeners.Configurator*Listener); it hears those it implements.
     */
    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    /** The configurator screen's life and the state it opens with. */
    val arStateController: ArStateController

    fun ui(): ConfiguratorUI

    /** What the chooser toolbox opens on (parts of a configuration, themes). */
    fun toolChooser(): com.talrerel.osmose.core.configurator.ToolChooser = com.talrerel.osmose.core.configurator.ToolChooser

    fun state(): ConfiguratorState

    /** What the choosers offer on the displayed configurations, and the loading of what is chosen. */
    fun helper(): com.talrerel.osmose.core.configurator.ConfiguratorHelper

    fun settings(): ConfiguratorSettings

    /** The editor of the displayed project. */
    fun drawingEditor(): DrawingEditor

    /** What the 3D view draws. */
    fun visualization(): ConfiguratorVisualization

    /** The AR camera tracking. */
    fun tracking(): ConfiguratorVisualization.Tracking

    fun device(): ConfiguratorVisualization.Device

    /** The 3D view, cleared before each display. */
    fun viewer(): Viewer

    interface Viewer {
        fun clear()
    }

    /** Displays the state: loads its configurations into the 3D scene as its load type says. */
    fun display(state: ProjectState)

    /** Displays a saved project in place of what is displayed. */
    fun openProject(project: Project)

    /** Whether the screen may close now (no operation in progress would be lost). */
    fun authorizeActivityClosing(): Boolean

    /** Screenshots the 3D view as the mode says: saved in the screenshots, the screens are told. */
    fun takeScreenshot(mode: com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler.ScreenshotMode)

    fun updateLuminosity()

    fun updateContrast()

    fun updateSaturation()

    fun updateFilters()

    fun updateAntialiasing()

    /** What a press on an item of the recap banner opens. */
    fun controllerNavigation(): ControllerNavigation

    interface ControllerNavigation {
        fun partWasPressed(part: ConfigurationViewPart)

        fun categoryChooserWasPressed(category: ConfigurationViewCategoryChooser)
    }

    /** The configuration the configuration toolbox works on: the only one selected in 3D. */
    fun targetConfiguration(): Optional<Configuration>

    /** The configurations selected in the 3D view, in selection order. */
    fun selection(): List<Configuration> = emptyList()

    /** What the configurator edits in the displayed project (its state, selection, loads). */
    fun getDrawingEditorPresenter(): com.talrerel.osmose.core.controller.states.DrawingEditorPresenter

    /** The recap input the displayed project went through last (CART once it is in the cart). */
    fun setMode(mode: com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs)

    /** Records a user action of the configurator's screens for the analytics. */
    fun trackEvent(event: AnalyticsEvents.AnalyticsEvent)
}
