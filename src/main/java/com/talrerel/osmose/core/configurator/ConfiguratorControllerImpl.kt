package com.talrerel.osmose.core.configurator

import com.badlogic.gdx.math.Matrix4
import com.google.common.base.Optional
import com.talrerel.osmose.core.app.wiring.Analytics
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.configurator.loading.ConfiguratorModel
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.controller.utils.json.writer.ProjectExport
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.states.ProjectState.ConfigurationLoadType
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent

/**
 * The configurator: what it displays ([state]), the screen state around the 3D view ([ui]) and
 * its listeners. States to display are merged into the displayed project as their load type says,
 * and the 3D scene follows: the configurations' models are found in the catalogue cache,
 * downloaded when missing, then loaded by the engine (CommandService). Failures go to the engine's
 * runtime exception stream.
 */
class ConfiguratorControllerImpl : ConfiguratorController {
    internal val listeners = ConfiguratorListeners()
    internal val configuratorModel = ConfiguratorModel(this)

    /** The configurator screen's life and its opening state. */
    override val arStateController = ArStateController(this)

    /** The project states displayed and being loaded. */
    val stateHolder = StateHolder()

    class StateHolder {
        /** The state whose configurations the scene shows. */
        @Volatile
        var displayed: ProjectState? = null

        /** The state whose models are being loaded, null when none is. */
        @Volatile
        var loading: ProjectState? = null
    }
    val ui: ConfiguratorUI = ConfiguratorUI(listeners)
    val state: ConfiguratorState = ConfiguratorState().also { it.listeners = listeners }

    private var active = false
    private var running = false

    override val isReady: Boolean
        get() = active && running

    override fun isActive(): Boolean = active

    override fun isRunning(): Boolean = running

    override fun isDisplayed(): Boolean = active

    override fun addListener(listener: Any) = listeners.add(listener)

    override fun removeListener(listener: Any) = listeners.remove(listener)

    override fun ui(): ConfiguratorUI = ui

    private val settings = ConfiguratorSettings()

    internal val drawingEditor = DrawingEditor(this)

    /** The selection and placements the user edits in the displayed project (JVM getter renamed beside getDrawingEditorPresenter()). */
    @get:JvmName("drawingEditorPresenterProperty")
    val drawingEditorPresenter = DrawingEditorPresenter(this)

    override fun drawingEditor(): DrawingEditor = drawingEditor

    override fun getDrawingEditorPresenter(): DrawingEditorPresenter = drawingEditorPresenter

    /** The recap input the displayed project went through last, null before any. */
    @Volatile
    var mode: com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs? = null
        private set

    override fun setMode(mode: com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs) {
        this.mode = mode
    }

    /** The capture editor open (the photo tools), null when none is. */
    @Volatile
    internal var captureEditor: com.talrerel.osmose.core.configurator.captures.ConfiguratorCaptureEditorBase? = null

    /** A button's input: the open capture editor takes it first, else the screen's input listeners. */
    fun onInput(input: com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs) {
        if (captureEditor?.onInput(input) == true) return
        listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener::class.java) { it.onInput(input) }
    }

    private val visualization = ConfiguratorVisualization(this)

    override fun visualization(): ConfiguratorVisualization = visualization

    override fun tracking(): ConfiguratorVisualization.Tracking = visualization.tracking

    override fun device(): ConfiguratorVisualization.Device = visualization.device

    override fun settings(): ConfiguratorSettings = settings

    private val viewer = Viewer()

    override fun viewer(): ConfiguratorController.Viewer = viewer

    /** Clearing the viewer closes what was open over the 3D view for the shown objects. */
    private inner class Viewer : ConfiguratorController.Viewer {
        override fun clear() {
            ui.setSelectedPoi(com.google.common.base.Optional.absent())
            ui.setToolboxMode(ConfiguratorUI.ToolboxMode.NO_TOOLBOX)
        }
    }

    override fun state(): ConfiguratorState = state

    private val helper: ConfiguratorHelper by lazy { ConfiguratorHelperImpl(this) }

    override fun helper(): ConfiguratorHelper = helper

    /** The configurator screen started (true) or stopped (false). */
    fun setActive(active: Boolean) {
        this.active = active
    }

    /** The 3D engine started (true) or stopped (false). */
    fun setRunning(running: Boolean) {
        this.running = running
    }

    override fun display(state: ProjectState) = configuratorModel.loadState(state)

    /**
     * Merges the state into the displayed project as its load type says (a clean load replaces
     * it, else the state's configurations are added, replacing configurationsToReplace), and has
     * the scene drop what goes; @return the displayed state.
     */
    internal fun merge(state: ProjectState): ProjectState {
        val merged: ProjectState
        if (state.loadType.isClean) {
            merged = state
            CommandService.clearScene(NoAction, EngineFailure)
        } else {
            merged = this.state.projectState
            for (toReplace in state.configurationsToReplace) {
                merged.project.removeConfiguration(toReplace)
                CommandService.removeFromScene(SceneContent.STRUCTURE_ANCHOR, toReplace.instanceId(), -1L, true, NoAction, EngineFailure)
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
        return merged
    }

    /**
     * Has the engine load the prepared models, each placed as its configuration says; a model that
     * fails to load goes to [onFailure] (the engine's runtime exception stream by default).
     */
    @JvmOverloads
    fun show(prepared: Prepared3dData, onFailure: CommandService.CommandFailureListener = EngineFailure) {
        for (model in prepared.models) {
            CommandService.addToScene(
                model.file.absolutePath, model.anchor, model.configuration.instanceId(),
                transformOf(model.configuration), NoAction, onFailure
            )
        }
    }

    private fun transformOf(configuration: Configuration): Matrix4 {
        val position = configuration.transformations().position()
        val rotation = configuration.transformations().rotation()
        return Matrix4().set(
            Vector3(position.x, position.y, position.z),
            Quaternion(rotation.x, rotation.y, rotation.z, rotation.w)
        )
    }

    private object NoAction : CommandService.ModeSwitchDoneListener {
        override fun onDone() {}
    }

    private object EngineFailure : CommandService.CommandFailureListener {
        override fun onFailed(throwable: Exception) = CommandService.Events.failed(throwable)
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

    /**
     * A tap on no object (or a selection emptied by the engine): what was open for the selection
     * (the selected point, the toolbox) closes.
     */
    fun onEmptyClick(event: AnalyticsEvents.Event) {
        ui.setSelectedPoi(com.google.common.base.Optional.absent())
        ui.setToolboxMode(ConfiguratorUI.ToolboxMode.NO_TOOLBOX)
    }

    /** The screen may close unless models are being loaded into the scene. */
    override fun authorizeActivityClosing(): Boolean = !configuratorModel.operations.isOperationInProgress()

    override fun updateLuminosity() {}

    override fun updateContrast() {}

    override fun updateSaturation() {}

    override fun updateFilters() {}

    override fun updateAntialiasing() {}

    /** A press on an item of the recap banner opens the configuration toolbox on its configuration. */
    private val navigation = object : ConfiguratorController.ControllerNavigation {
        override fun partWasPressed(part: ConfigurationViewPart) = configure(part.getConfiguration())

        override fun categoryChooserWasPressed(category: ConfigurationViewCategoryChooser) =
            configure(category.getConfiguration())
    }

    private fun configure(configuration: Configuration) {
        drawingEditorPresenter.selectionChanged(listOf(configuration.instanceId()), false)
        ui.setToolboxMode(ConfiguratorUI.ToolboxMode.CONFIGURATION)
    }

    override fun controllerNavigation(): ConfiguratorController.ControllerNavigation = navigation

    override fun targetConfiguration(): Optional<Configuration> = drawingEditorPresenter.displayed.configurator()

    override fun selection(): List<Configuration> = drawingEditorPresenter.displayed.selection()

    override fun trackEvent(event: AnalyticsEvents.AnalyticsEvent) {
        Analytics.trackConfiguratorEvent(event)
        // The R&D tools' project export: the displayed project goes to a .proj file.
        if (event == AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_EXPORT_JSON) {
            ProjectExport.export(state.projectState.project)
        }
    }
}
