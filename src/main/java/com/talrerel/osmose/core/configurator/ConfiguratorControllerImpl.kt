package com.talrerel.osmose.core.configurator

import com.badlogic.gdx.math.Matrix4
import com.google.common.base.Optional
import com.talrerel.osmose.core.app.wiring.Analytics
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorController
import com.talrerel.osmose.core.configurator.loading.ConfiguratorModel
import com.talrerel.osmose.core.configurator.loading.CatalogReport
import com.talrerel.osmose.core.configurator.loading.DressingFurnitureLoader
import com.talrerel.osmose.core.configurator.loading.DressingThemeLoader
import com.talrerel.osmose.core.configurator.loading.FurnitureConfigurationLoader
import com.talrerel.osmose.core.configurator.loading.FurnitureMappingLoader
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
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
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.ModelCache
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import io.reactivex.disposables.CompositeDisposable
import java.io.File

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

    /** What the configurator displays and edits (same as [drawingEditorPresenter]). */
    fun data(): DrawingEditorPresenter = drawingEditorPresenter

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

    /** Busy while a photo tool's result is saved into the capture. */
    val processingStatus = ProcessingStatus(listeners)

    /** The environment of the displayed project (room, server capture, user capture). */
    val environmentProvider = EnvironmentProvider()

    inner class EnvironmentProvider {
        fun environment(): EnvironmentManager = state.projectState.project.environment()
    }

    /** The catalogue objects the data layer keeps for the configurator. */
    val cache: ModelCache
        get() = DataLayer.modelCache()

    /** Turns the keeping of [cache] off and on. */
    val cacheEnabler: ModelCache
        get() = DataLayer.modelCache()

    /** True while the 3D engine runs and takes commands. */
    val is3dEnabled: Boolean
        get() = CommandService.isReady()

    /** Switches to the 3D mode; @return true when it was not the current one. */
    fun switchTo3dMode(mode3d: Mode3d): Boolean {
        if (state.mode3d == mode3d) return false
        applyOpeningMode(mode3d)
        return true
    }

    /** The engine's streams the configurator follows while its screen is started. */
    private val subscriptions = CompositeDisposable()

    /** The configurator screen started (true) or stopped (false). */
    fun setActive(active: Boolean) {
        if (active && !this.active) {
            subscriptions.addAll(EditorStatesSubscription(this).invoke(), LineResultsSubscription(this).invoke(), EditorResultsBinding(this).invoke())
        } else if (!active) {
            subscriptions.clear()
        }
        this.active = active
    }

    /**
     * Runs the action on the photo's drawing editor (mask, lines); validating makes the
     * configurator busy until the result is saved into the capture.
     */
    fun editorAction(action: com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener.PathActions) {
        if (action == com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener.PathActions.VALIDATE) {
            processingStatus.start()
        }
        CommandService.editorAction(action, EngineFailure)
    }

    /** The mask editor's eraser is taken (true) or put down. */
    fun setEraser(eraser: Boolean) = CommandService.setEraser(eraser, EngineFailure)

    /** The configurator screen is gone: the catalogue objects built for it are dropped. */
    fun release() {
        CacheClearSubscription(this).invoke()
    }

    /** The 3D engine started (true) or stopped (false). */
    fun setRunning(running: Boolean) {
        if (running && !this.running) {
            engineEvents.addAll(SelectionSubscriber(this).invoke(), ModeConfigSubscriber(this).invoke(), ConfigStatusSubscriber(this).invoke(), InfoStatusSubscriber(this).invoke(), ModeInfoSubscriber(this).invoke(), RuntimeExceptionSubscriber(this).invoke())
        } else if (!running) {
            engineEvents.clear()
        }
        this.running = running
    }

    /** The engine's selections and touched points of configuration and information, followed while it runs. */
    private val engineEvents = CompositeDisposable()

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
            // A structure's model shows the configuration's points: its zones' (the structure's anchor), its locations'.
            val structure = model.configuration.structure()
            if (model.anchor == SceneContent.STRUCTURE_ANCHOR && structure != null) {
                val anchors = (if (structure.hasShades()) listOf(SceneContent.STRUCTURE_ANCHOR) else emptyList()) +
                    structure.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES).mapNotNull { it.internalId().orNull() }
                CommandService.showConfigPoints(model.configuration.instanceId(), anchors, onFailure)
            }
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

    /** The white page's photo and capture. */
    val whitePage = com.talrerel.osmose.core.configurator.captures.WhitePageCaptureEditor().also { it.bindWithController(this) }

    /**
     * Switches to the 3D mode the configurator is opened in; listeners hear of a change. The white
     * page camera is shown in its mode (the white page editor is then the capture editor).
     */
    fun applyOpeningMode(mode3d: Mode3d) {
        if (state.mode3d != mode3d) {
            val previous = state.mode3d
            state.mode3d = mode3d
            if (mode3d == Mode3d.WHITEPAGE_CAMERA) {
                captureEditor = whitePage
                com.talrerel.osmose.core.configurator.loading.UserContext.changeUserContext(
                    com.talrerel.osmose.core.configurator.loading.UserContext.UserContextState.WHITE_PAGE_CAMERA, false)
                listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) { it.showWhitePageCamera() }
            } else if (previous == Mode3d.WHITEPAGE_CAMERA) {
                if (captureEditor === whitePage) captureEditor = null
                listeners.forEach(com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener::class.java) { it.hideWhitePageCamera() }
            }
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

    /**
     * The engine's next frame read is saved as a screenshot, then the screens are told (on the UI
     * thread); no frame is awaited when the engine fails the command.
     */
    override fun takeScreenshot(mode: ScreenShotHandler.ScreenshotMode) = screenshot(mode, CaptureHelper.ScreenshotType.SCREENSHOT,
        { listeners.forEach(ConfiguratorScreenshotListener::class.java) { it.onScreenshotReady() } },
        { Controller.get().report(ErrorConverter.fromThrowable(it).error) }, EngineFailure::onFailed)

    /** [takeScreenshot] of a [type] (where the file goes): [onTaken] gets the file, [onEngineFailure] the engine's refusal. */
    internal fun screenshot(mode: ScreenShotHandler.ScreenshotMode, type: CaptureHelper.ScreenshotType, onTaken: (File) -> Unit,
                            onError: (Throwable) -> Unit, onEngineFailure: (Exception) -> Unit) {
        val screenshot = CaptureHelper.handleScreenshot(
            RxUtils.toRxObservable(CommandService.screenshots()).toObservable().take(1)
                .map { CaptureHelper.ScreenshotInfo(it).apply { screenshotRequest.type = type } },
            onTaken, onError)
        subscriptions.add(screenshot)
        CommandService.takeScreenshot(mode) { screenshot.dispose(); onEngineFailure(it) }
    }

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

    /** The catalogue report the screenshot tools run last. */
    @Volatile
    var catalogReport: CatalogReport? = null
        private set

    /**
     * The screenshot tools' reports: the possibilities of every furniture or of those displayed
     * (in short or in detail), the dressing themes not yet photographed of the displayed
     * configuration or of every dressed furniture, the configurations of every furniture.
     */
    private fun catalogReportFor(event: AnalyticsEvents.AnalyticsEvent): CatalogReport? {
        fun report(name: String) = CatalogReport(this, name)
        val displayedFurnitures = { io.reactivex.Flowable.fromIterable(state.configurations.all().filter { it.hasFurniture() }.map { it.furniture() }.distinct()) }
        val report = when (event) {
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL,
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED -> report("possibilities_all.csv").then {
                FurnitureMappingLoader(it, com.talrerel.osmose.core.datalayer.DataLayer.furnitures().all(), scopeOf(event))
            }
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT,
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED -> report("possibilities_current.csv").then {
                FurnitureMappingLoader(it, displayedFurnitures(), scopeOf(event))
            }
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_THEMES -> report("themes_current.csv").then {
                // Themes already photographed for the displayed furniture are left out.
                val shown = drawingEditorPresenter.displayed.selectedOrSingle()
                DressingThemeLoader(it, if (shown.isPresent && shown.get().hasFurniture()) CatalogReport.storedReferences(
                    it, Optional.of(com.talrerel.osmose.core.controller.utils.CaptureHelper.furnitureFolder(shown.get().furniture()).toString())) else emptySet())
            }.thenWriteGathered()
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL_FURNITURES -> report("themes_all_furnitures.csv").then {
                DressingFurnitureLoader(it)
            }.thenWriteGathered()
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_EXPORT_BLENDER_ALL -> report("configurations_all.csv").then {
                FurnitureConfigurationLoader(it)
            }.thenWriteGathered()
            else -> return null
        }
        catalogReport?.cancel()
        catalogReport = report
        return report
    }

    private fun scopeOf(event: AnalyticsEvents.AnalyticsEvent) =
        if (event.name.endsWith("_DETAILED")) CatalogReport.ExportScope.DETAILED
        else CatalogReport.ExportScope.SUMMARY

    override fun trackEvent(event: AnalyticsEvents.AnalyticsEvent) {
        Analytics.trackConfiguratorEvent(event)
        // The R&D tools' project export: the displayed project goes to a .proj file.
        if (event == AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_EXPORT_JSON) {
            ProjectExport.export(state.projectState.project)
        }
        catalogReportFor(event)?.start()
        // The recap's buttons: their input goes to the configurator (the project is finalized).
        when (event) {
            AnalyticsEvents.AnalyticsEvent.ADD_TO_CART -> onInput(ConfiguratorInputsListener.Inputs.ADD_TO_CART)
            AnalyticsEvents.AnalyticsEvent.DIRECT_SEND_BUTTON_MAIN -> onInput(ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN)
            AnalyticsEvents.AnalyticsEvent.DIRECT_SEND_BUTTON_SECONDARY -> onInput(ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY)
            AnalyticsEvents.AnalyticsEvent.SCREENSHOTATOR_TOOLS_OPENING -> ui.toggleScreenshotatorTools()
            else -> {}
        }
    }
}
