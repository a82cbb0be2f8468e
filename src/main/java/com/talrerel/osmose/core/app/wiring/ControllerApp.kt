package com.talrerel.osmose.core.app.wiring

import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.talrerel.osmose.core.controller.error.ErrorConverter.TalrerelError
import com.talrerel.osmose.core.controller.utils.RetryObservable
import com.talrerel.osmose.core.tools.Pair
import com.badlogic.gdx.graphics.Pixmap
import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.Scheduler
import java.io.File

/**
 * What the platform supplies to the core controllers ([AppInterface.controllerImpl]), reached
 * through [Controller.get]: the device features, the app settings, the main thread and the error
 * reports.
 */
interface ControllerApp {
    /** Features of the device or of this build that change what the core offers. */
    enum class DeviceFeature {
        IS_A_SMARTPHONE,
        NEEDS_VUFORIA_DATA,
        NEEDS_3D_TUTORIAL,
        HIDE_DATASHEET_WEB_LINKS,
        HIDE_PARTS_TARGETS,
        ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING,
        SCREENSHOT_GENERATION,
    }

    /** What a screen shows that a change of data makes stale. */
    enum class Refreshable {
        CART,
        PROJECTS,
        BOOKMARKS,
        SETTINGS,
        CATEGORY_CHILDREN,
        PART_CHOOSER_SELECTION,
        PRICE_CONFIGURABLE,
    }

    /** The app's settings read by the core. */
    class AppConfig(
        @JvmField val enableInteractiveMenu: Boolean,
        @JvmField val enableUserCaptures: Boolean,
        @JvmField val isEnterConfigWithoutButton: Boolean,
    )

    fun isEnabled(feature: DeviceFeature): Boolean

    fun hasFeature(feature: DeviceFeature): Boolean = isEnabled(feature)

    val isArAvailable: Boolean

    /** Whether the 3D view lets the furniture turn endlessly (the engine's 0x20 flag). */
    fun isInfiniteRotationEnabled(): Boolean

    val isCartEnabled: Boolean

    val isProjectsEnabled: Boolean

    val isCameraRequired: Boolean

    /** True while the 3D configurator screen is open. */
    val isConfiguratorOpen: Boolean

    fun config(): AppConfig

    /** The configurator screen keeps the device awake while it is shown. */
    fun keepScreenOn(): Boolean = false

    fun quoteStyle(): QuoteController.QuoteStyle

    /** Scheduler of the UI thread. */
    fun mainScheduler(): Scheduler

    /** Scheduler on which the configurator's results (screenshots, user captures) are delivered. */
    val configurator: Scheduler

    // The configurator's members.

    /**
     * Scheduler on which the configurator handles the engine's events (selection, empty clicks,
     * runtime exceptions): the UI thread.
     */
    fun scheduler(): Scheduler = mainScheduler()

    /**
     * Hands a configurator stream's items (points shown, point touched) to [scheduler], unchanged:
     * the items keep the type the subscriber takes.
     */
    @Suppress("UNCHECKED_CAST")
    val configurationThreads: FlowableTransformer<Any?, Nothing>
        get() = FlowableTransformer { upstream -> (upstream as Flowable<Nothing>).observeOn(scheduler()) }

    /**
     * The screens showing what [refreshables] name update their content. The screens belong to the
     * platform, which overrides this; the core alone has no screen to update.
     */
    fun refresh(vararg refreshables: Refreshable) {}

    /**
     * Where the configurator's models are anchored: the point their marker designates, their
     * origin along each axis and an offset. By default a model is placed by its centre, centred
     * across, standing on its front along y and backed along z, with no offset.
     */
    fun markerPosition(): Model3D.MarkerCenter = Model3D.MarkerCenter.CENTER

    fun positionOffset(): Vector3 = Vector3()

    fun xAxisPosition(): Model3D.AxisPosition = Model3D.AxisPosition.CENTER

    fun yAxisPosition(): Model3D.AxisPosition = Model3D.AxisPosition.FRONT

    fun zAxisPosition(): Model3D.AxisPosition = Model3D.AxisPosition.BACK

    /** What the configurator edits in the displayed project (selection, loads in progress). */
    fun presenter(): DrawingEditorPresenter =
        (Controller.configurator() as ConfiguratorControllerImpl).drawingEditorPresenter

    /* -- Opening the configurator (ConfiguratorOpener, ControllerUtils) -- */

    /**
     * The 3D mode the user chose in the settings; [Mode3d.SERVER_DEFAULT] lets the catalog decide.
     */
    fun default3dMode(): Mode3d

    /** True while the configurator screen is shown and can display a state at once. */
    val isAvailable: Boolean

    /**
     * Opens the configurator screen, which loads [params] once ready: the state to load
     * ([ConfiguratorStateKey.STATE_TO_LOAD]) and the 3D mode to open in ([ConfiguratorStateKey.OPENING_MODE]).
     */
    fun start(params: Map<ConfiguratorStateKey, Any>)

    /** What is written over the screenshots of a project (set in the app settings). */
    val screenshotOverlay: CaptureHelper.ScreenshotOverlay

    /**
     * Saves [pixmap] as a JPEG named [fileName] in [directory] (created when missing) and returns
     * the file. With [absolute] false, [directory] is relative to the external screenshots
     * directory.
     */
    fun saveImage(pixmap: Pixmap, directory: String, fileName: String, absolute: Boolean): File

    /** Saves [pixmap] in [directory] of the external screenshots directory, or in it when absent. */
    fun saveImage(pixmap: Pixmap, directory: Optional<String>, fileName: String): File =
        saveImage(pixmap, directory.or(""), fileName, false)

    /** Records an error; one with a message for the user is shown by the screen in front. */
    fun report(error: TalrerelError)

    /** Records an error met by a core controller. */
    fun reportError(error: TalrerelError)

    /**
     * Decides what a retried request does with an error that none of the core's checks matched:
     * retry, stop with it or ignore it. [isLastRetry] is true on the last attempt.
     */
    fun onError(
        throwableClass: Class<out Throwable>,
        throwable: Throwable,
        isFileDownload: Boolean,
        isLastRetry: Boolean,
    ): Pair<RetryObservable.RetryActions, Throwable>
}
