/*
 * Hosts the libGDX 3D scene in a fragment and attaches an optional AR camera engine, either
 * ArCoreEngine or VuforiaEngine, whose lifecycle follows the fragment's own callbacks. onCreate
 * builds the Launcher3D renderer from the configurator's current Mode3d and preferences and, for
 * camera modes, creates the AR engine; onCreateView then turns that renderer into a GL view.
 * onStart, onResume, onPause and onStop forward to the engine only while `arEngine` is present.
 * While started, the engine's state streams are copied into the configurator and tracking
 * controller through keyed subscriptions. on3DmodeChanged creates or tears down the engine when
 * the mode moves into or out of a camera mode, and both paths switch the engine mode through
 * CommandService.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.content.pm.FeatureInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface
import com.talrerel.osmose.android.interfaces.activities.BaseActivityListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.ar.vuforiaandroid.ARStateListener
import com.talrerel.osmose.ar.vuforiaandroid.VuforiaEngine
import com.talrerel.osmose.arcore.ArCoreEngine
import com.talrerel.osmose.core.config.AppConfiguration
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.controller.error.ErrorConverter as AppError
import com.talrerel.osmose.core.controller.listeners.ConfiguratorARListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorSettingsListener
import com.talrerel.osmose.core.controller.utils.ControllerUtils
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.callbacks.ARInterface
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode
import com.talrerel.osmose.visualization.gdxengine.objects.ViewFinderNode
import com.talrerel.osmose.visualization.gdxengine.overlays.Watermark
import java.io.File

class Visualization3DFragment : AndroidFragmentApplication(), BaseActivityListener, ConfiguratorSettingsListener,
        ConfiguratorARListener, ConfiguratorGlobalListener, ARStateListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach; the error callbacks dereference it
     * with `!!`, so they rely on the fragment still being attached.
     */
    private var baseController: BaseActivityInterface? = null
    /**
     * Created in onCreate and handed to initializeForView in onCreateView, so onCreate must run
     * first.
     */
    private var renderer: Launcher3D? = null
    private var arLoadingView: View? = null
    private var arLoadingText: TalrerelTextView? = null
    /**
     * Read once from the preference in onCreate; it chooses ArCoreEngine over VuforiaEngine and
     * skips the distance and orientation subscriptions.
     */
    private var isArCore = false
    /**
     * Tracks whether onResume ran without a matching onPause, so the engine is paused at most once
     * per resume even when onPause is also posted from onResume.
     */
    private var isResumedInternal = false
    private val subscriptions = SubscriptionHelper()
    /**
     * Absent unless a camera mode created an engine; every lifecycle helper checks isPresent, so
     * non-camera modes make no engine calls.
     */
    private var arEngine: Optional<ARInterface> = Optional.absent()
    /**
     * Last mode applied by this fragment; on3DmodeChanged compares the new mode with it to decide
     * whether an engine must be created or torn down.
     */
    private var currentMode = Mode3d.VIEWER

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            baseController = context as BaseActivityInterface
            baseController!!.register(this)
        } catch (e: ClassCastException) {
            // The cast failure is rethrown with the activity's class name so the message says
            // which host is missing the interface.
            throw ClassCastException(activity!!.localClassName + " must implement BaseActivityInterface")
        }
        // Registers for configurator events such as on3DmodeChanged; onDetach removes the same
        // listener.
        Controller.configurator.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isArCore = AppPreferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")

        currentMode = Controller.configurator.visualization().mode
        var watermarkConfig: Watermark.WatermarkConfig? = null
        // The watermark file is copied from assets only when the boolean resource enables it; a
        // null result leaves watermarkConfig null.
        val watermarkFile: File? = if (resources.getBoolean(R.bool.display_watermark)) {
            ResourceUtils.copyAssetFile(context!!, File("watermark.png"))
        } else null
        if (watermarkFile != null) {
            watermarkConfig = Watermark.WatermarkConfig(
                    watermarkFile.absolutePath,
                    resources.getDimensionPixelOffset(R.dimen.visualization_watermark_height) - 5
            )
        }
        val aimOverlayRepresentation: Int
        // ARCore devices always get PATH; otherwise the string resource is matched
        // case-insensitively, e.g. "square" becomes "SQUARE" and maps to PANEL, while "CLOCK" and
        // any unknown value map to FRAME.
        aimOverlayRepresentation = when {
            AppPreferences.getBoolean(context, "IS_AR_CORE_AVAILABLE") -> ViewFinderNode.ViewFinderKind.PATH
            else -> when (getString(R.string.view_finder_representation).uppercase()) {
                "CLOCK" -> ViewFinderNode.ViewFinderKind.FRAME
                "SQUARE" -> ViewFinderNode.ViewFinderKind.PANEL
                else -> ViewFinderNode.ViewFinderKind.FRAME
            }
        }
        // AR and FREEZE engine modes start `flags` at 0 and every other mode at 1; the
        // infinite-rotation setting then ORs in its own bit.
        val engineMode = ControllerUtils.engineMode(currentMode)
        val arRendering = engineMode == EngineMode.RENDER_MODE_AR || engineMode == EngineMode.RENDER_MODE_FREEZE

        var flags = if (arRendering) 0 else 1
        if (Controller.get().isInfiniteRotationEnabled()) {
            flags = flags or 0x20
        }

        // The flags, watermark, view-finder kind, multi-furniture option and smartphone check are
        // fixed at construction; a later mode change only calls switchTo and does not rebuild the
        // renderer.
        renderer = Launcher3D(
                engineMode,
                flags,
                watermarkConfig,
                ViewFinderNode.ViewFinderOptions(aimOverlayRepresentation),
                AppConfiguration.instance().options().enableMultimeuble,
                Controller.get().hasFeature(ControllerApp.DeviceFeature.IS_A_SMARTPHONE)
        )

        // The engine's starting camera stands as far from the product as the settings' initial zoom says.
        Launcher3D.initialZoom = AppPreferences.getFloat(context, "CONFIGURATOR_INITIAL_ZOOM")

        // When camera setup throws, the error is shown to the user and the renderer is still
        // created, so the 3D view opens without a working camera.
        if (currentMode.useCamera()) {
            try {
                initArCamera()
            } catch (e: Exception) {
                baseController!!.displayError(
                        AppError.wrap(e).withMessage(getString(R.string.cannot_launch_camera)).event
                )
            }
        }
        // On first load the tracking controller is told it is a first load; switchFinished later
        // clears that flag.
        renderer!!.setOnLoadedListener(firstLoad)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The loading overlay views are looked up in the activity's layout, not inside this
        // fragment's view.
        arLoadingView = activity!!.findViewById(R.id.fragment_visualization_ar_camera_loading)
        arLoadingText = activity!!.findViewById(R.id.fragment_visualization_ar_camera_loading_text)
        val configuration = AndroidApplicationConfiguration()
        configuration.r = 8
        configuration.g = 8
        configuration.b = 8
        configuration.a = 0
        // A 24-bit depth buffer is requested only when the device reports OpenGL ES 3 or higher;
        // otherwise 16 bits are used.
        configuration.depth = if (isOpenGL3Available(context!!)) 24 else 16
        configuration.numSamples = 2
        val view = initializeForView(renderer, configuration)

        view.setBackgroundColor(Color.TRANSPARENT)
        // The posted block runs after layout and clears the background of the activity's
        // visualization container, but only if the fragment is still resumed by then.
        view.post {
            if (isResumed) {
                val visualization3dView: View = activity!!.findViewById(R.id.fragment_visualization_3d)
                visualization3dView.background = null
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        arLoadingView = null
        arLoadingText = null

    }

    override fun onStart() {
        super.onStart()
        startArEngine()
    }

    override fun onResume() {
        super.onResume()
        isResumedInternal = true
        resumeArEngine()

        // On devices flagged by the configurator that lack ARCore, a pause is posted right after
        // resume; it pauses the engine and clears isResumedInternal.
        if (Controller.configurator.device().requiresPauseOnResume() && !AppPreferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")) {
            view!!.post { onPause() }
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        if (arEngine.isPresent) {
            arEngine.get().lifecycle().onConfigurationChanged()
        }
    }

    override fun onPause() {
        // Skipping the engine pause when the flag is false keeps a posted pause and a system pause
        // from pausing the engine twice.
        if (isResumedInternal) {
            pauseArEngine()
        }
        super.onPause()
        isResumedInternal = false
    }

    override fun onStop() {
        stopArEngine()
        // Clears every keyed subscription, including any that stopArEngine did not cover.
        subscriptions.unsubscribeAll()
        super.onStop()
    }

    override fun onDestroy() {
        if (arEngine.isPresent) {
            arEngine.get()
        }
        super.onDestroy()
    }

    override fun onDetach() {
        // Undoes onAttach in reverse: unregisters from the host, drops the reference, then stops
        // receiving configurator events.
        baseController!!.unregister(this)
        baseController = null
        Controller.configurator.removeListener(this)
        super.onDetach()
    }


    // - Camera

    private fun initArCamera() {
        // ARCore needs no marker; VuforiaEngine needs the configured marker file, and without one
        // a NullPointerException leaves arEngine unchanged for the caller to handle.
        arEngine = if (isArCore) {
            Optional.of<ARInterface>(ArCoreEngine())
        } else {
            val markersOptional = Controller.configurator.visualization().marker()
            if (!markersOptional.isPresent) {
                throw NullPointerException("VisualizationCameraFragment : no marker found to init Vuforia")
            }
            Optional.of<ARInterface>(
                    VuforiaEngine(
                            this, markersOptional.get().absolutePath, getString(R.string.vuforia_license)
                    )
            )
        }
        // Camera quality, activity and renderer are set before the renderer is linked and the
        // engine's onCreate runs, so the engine has its settings before its lifecycle starts.
        arEngine.get().settings().setCameraQuality(AppPreferences.getInt(context, "CAMERA_QUALITY"))
        arEngine.get().settings().setActivity(activity)
        arEngine.get().settings().setRenderer(renderer)
        renderer!!.setArInterface(arEngine.get())
        arEngine.get().lifecycle().onCreate()
    }

    private fun startArEngine() {
        if (arEngine.isPresent) {
            arEngine.get().lifecycle().onStart()
            // Filter settings are pushed and state streams subscribed only after the engine's
            // onStart.
            arFilterSettingsUpdated()
            subscribeToArStates()
        }
    }

    private fun resumeArEngine() {
        if (arEngine.isPresent) {
            arEngine.get().lifecycle().onResume()
        }
    }

    private fun pauseArEngine() {
        if (arEngine.isPresent) {
            arEngine.get().lifecycle().onPause()
        }
    }

    private fun stopArEngine() {
        if (arEngine.isPresent) {
            arEngine.get().lifecycle().onStop()
        }
        // The three state subscriptions are removed even when no engine is present, so a stop
        // after leaving AR clears leftover streams.
        subscriptions.unsubscribe(Visualization3DSubscriptions.DISTANCE_STATE)
        subscriptions.unsubscribe(Visualization3DSubscriptions.ORIENTATION_STATE)
        subscriptions.unsubscribe(Visualization3DSubscriptions.TRACKING)
    }


    override fun on3DmodeChanged() {
        /*
         * Fetch new configuration and update 3d
         */
        runOnUiThread {
            // Runs on the UI thread; only the move between camera and non-camera modes creates or
            // destroys the engine, and modes that share an engine mode just finish the switch.
            val m3d = Controller.configurator.visualization().mode
            val previousEngineMode: EngineMode = ControllerUtils.engineMode(currentMode)
            val newEngineMode: EngineMode = ControllerUtils.engineMode(m3d)
            // Same engine mode: nothing is switched, but switchFinished still clears the
            // first-load flag.
            if (newEngineMode == previousEngineMode) {
                switchFinished()
            } else if (m3d.useCamera() && !currentMode.useCamera()) {
                // Switching to AR mode.
                try {
                    initArCamera()
                } catch (e: Exception) {
                    baseController!!.displayError(
                            AppError.wrap(e).withMessage(getString(R.string.cannot_launch_camera)).event
                    )
                    // Returning here leaves currentMode at the old value, so the next mode change
                    // is still compared against the mode before this failed attempt.
                    return@runOnUiThread
                }
                switchTo(newEngineMode)
                startArEngine()
                resumeArEngine()
            } else if (currentMode.useCamera()) {
                // Switching off AR mode
                io.reactivex.Completable.fromRunnable(Runnable {
                    // Teardown runs on the computation scheduler: pause and stop the engine,
                    // restore continuous rendering, drop the engine, then switch the engine mode.
                    pauseArEngine()
                    stopArEngine()
                    Gdx.graphics.isContinuousRendering = true
                    arEngine = Optional.absent()
                    switchTo(newEngineMode)
                }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe()
            } else {
                switchTo(newEngineMode)
            }
            // Set once the branch is dispatched, even while the off-AR teardown may still be
            // running in the background.
            currentMode = m3d
        }
    }

    override fun on3DmodeDisplayed() {
        /*
         * Cancel the loading view and back to normal 3D .
         */
        if (Controller.configurator.visualization().mode != Mode3d.AR) {
            // The loading overlay is hidden for every mode except AR, whose overlay is hidden by
            // vuforiaStarted instead.
            updateArLoadingView(false, 0)
        }
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {}

    override fun openHelp(key: Any): Boolean {
        return false
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun setPriority(priority: Int) {}

    override fun resetTracking() {
        if (arEngine.isPresent) {
            arEngine.get().settings().resetTracking()
        }
    }

    /**
     * Copies the filter switch and three parameters each for the "rotation" and "translation"
     * channels from preferences into the engine; it does nothing without an engine.
     */
    override fun arFilterSettingsUpdated() {
        if (arEngine.isPresent) {
            val settings = arEngine.get().settings()
            settings.setFilterEnabled(AppPreferences.isArFilterEnabled())
            settings.setMinCutoff("rotation", AppPreferences.getFilterParameter("ROTATION_FILTER_MINCUTOFF"))
            settings.setBeta("rotation", AppPreferences.getFilterParameter("ROTATION_FILTER_BETA"))
            settings.setDCutoff("rotation", AppPreferences.getFilterParameter("ROTATION_FILTER_DCUTOFF"))
            settings.setMinCutoff("translation", AppPreferences.getFilterParameter("TRANSLATION_FILTER_MINCUTOFF"))
            settings.setBeta("translation", AppPreferences.getFilterParameter("TRANSLATION_FILTER_BETA"))
            settings.setDCutoff("translation", AppPreferences.getFilterParameter("TRANSLATION_FILTER_DCUTOFF"))
        }
    }

    override fun priority(): Int {
        return 0
    }

    override fun isInDrawer(): Boolean {
        return false
    }

    override fun onBackPressedInDrawer(): Boolean {
        return false
    }

    override fun authorizeActivityClosing(): Boolean {
        return true
    }

    /**
     * Returns 1 for every other listener.
     */
    override fun compareTo(other: BaseActivityListener): Int {
        return 1
    }

    /**
     * Each stream is stored under its enum key so stopArEngine can cancel it individually, and
     * each error is shown with the visualization's error context.
     */
    private fun subscribeToArStates() {
        if (arEngine.isPresent) {
            val arState = arEngine.get().states()
            // Distance and orientation states are only subscribed for the non-ARCore engine;
            // tracking state is subscribed for both engines.
            if (!isArCore) {
                subscriptions.subscribe(Visualization3DSubscriptions.DISTANCE_STATE) {
                    RxUtils.toRxObservable(arState.distanceState()).subscribe({ state ->
                        val visualization = Controller.configurator.visualization()
                        visualization.distanceState = state
                        visualization.listeners.distanceStateChanged()
                    }, { throwable ->
                        baseController!!.displayError(
                                AppError.of(
                                        throwable
                                ).withContext(Controller.configurator.visualization().errorContext).event
                        )
                    })
                }
                subscriptions.subscribe(Visualization3DSubscriptions.ORIENTATION_STATE) {
                    RxUtils.toRxObservable(arState.orientationState()).subscribe({ state ->
                        val visualization = Controller.configurator.visualization()
                        visualization.orientationState = state
                        visualization.listeners.orientationStateChanged()
                    }, { throwable ->
                        baseController!!.displayError(
                                AppError.of(
                                        throwable
                                ).withContext(Controller.configurator.visualization().errorContext).event
                        )
                    })
                }
            }
            // Tracking changes go to the configurator's tracking controller instead of the
            // visualization model.
            subscriptions.subscribe(Visualization3DSubscriptions.TRACKING) {
                RxUtils.toRxObservable(arState.trackingState()).subscribe({ state ->
                    Controller.configurator.tracking().onTrackingStateChanged(state)
                }, { throwable ->
                    baseController!!.displayError(
                            AppError.of(
                                    throwable
                            ).withContext(Controller.configurator.visualization().errorContext).event
                    )
                })
            }
        }
    }

    /**
     * Launch immediatly the loading ar view.
     */
    override fun vuforiaWillResume() {
        updateArLoadingView(true, R.string.starting_camera)
    }

    /**
     * Shows the overlay with no message; a zero resource id makes updateArLoadingView set null
     * text.
     */
    override fun vuforiaWillPause() {
        updateArLoadingView(true, 0)
    }

    /**
     * Hides the overlay once the camera engine reports it has started.
     */
    override fun vuforiaStarted() {
        updateArLoadingView(false, 0)
    }

    /**
     * Visibility is checked before posting and again inside the posted block, because the fragment
     * may pause between the two.
     */
    private fun updateArLoadingView(visible: Boolean, @StringRes message: Int) {
        if (!isResumed) {
            return
        }
        view!!.post {
            if (!isResumed) {
                return@post
            }
            if (visible) {
                // Message 0 stands for no text, e.g. updateArLoadingView(true, 0) sets the text to
                // null while still fading in.
                val text = if (message != 0) {
                    getString(message)
                } else {
                    null
                }
                arLoadingText!!.text = text
            }
            // The text changes only when showing; a fade-out keeps the last text on the overlay.
            val animationType = if (visible) ViewUtils.AnimationType.FADE_IN else ViewUtils.AnimationType.FADE_OUT
            ViewUtils.AnimationBuilder.of(arLoadingView, animationType)
                    .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
                    .start()
        }
    }

    /**
     * Success does nothing; failures are shown with the switch-mode message, and switchFinished is
     * handed to CommandService as the switch's final callback.
     */
    private fun switchTo(engineMode: EngineMode) {
        CommandService.switchTo(
                { },
                { e ->
                    baseController!!.displayError(
                            AppError.wrap(e).withMessage(
                                    getString(R.string.error_switch_3D_mode)
                            ).withContext(Controller.configurator.visualization().errorContext).event
                    )
                },
                engineMode,
                switchFinished
        )
    }

    /**
     * Keys for the state subscriptions so each can be replaced or cancelled on its own.
     */
    private enum class Visualization3DSubscriptions {
        DISTANCE_STATE, ORIENTATION_STATE, TRACKING
    }

    /**
     * Set as the renderer's on-loaded listener in onCreate.
     */
    private val firstLoad: () -> Unit = { Controller.configurator.tracking().setFirstLoad(true) }
    /**
     * Runs after every mode switch, including one where the engine mode did not change.
     */
    private val switchFinished: () -> Unit = { Controller.configurator.tracking().setFirstLoad(false) }

    companion object {
        /**
         * Returns at the first feature whose name is null, the entry that carries the OpenGL ES
         * version; an empty or missing list gives false.
         */
        private fun isOpenGL3Available(context: Context): Boolean {
            val pm = context.packageManager
            val configurations = pm.systemAvailableFeatures
            if (configurations != null && configurations.size > 0) {
                for (config in configurations) {
                    // The unnamed feature entry carries the supported OpenGL ES version
                    if (config.name == null) {
                        // The major version sits in the upper 16 bits, e.g. 0x00030002 gives 3 and
                        // counts as ES 3, while 0x00020000 gives 2 and fails.
                        return config.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED
                                && (config.reqGlEsVersion and 0xffff.inv()) shr 16 >= 3
                    }
                }
            }
            return false
        }
    }
}
