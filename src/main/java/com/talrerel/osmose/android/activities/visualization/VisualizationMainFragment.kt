/*
 * Runs the 3D configurator screen: it listens to the configurator and turns each event into a view
 * update or a child fragment transaction. It registers itself as a configurator listener in
 * onAttach and unregisters in onDetach, so events can arrive at any point between those calls.
 * Most handlers go through withView-style wrappers; some of these also take a lambda to run when
 * no view is bound. Toolbox panels are added as child fragments under fixed tags into a left or
 * right container, and the matching hide method finds them by that tag; both end with
 * updateToolbarVisibility. initViews rebuilds the buttons, top bar, mask editing and occultation
 * for the current 3D mode, and the nested screenshot manager's flag feeds toolbar visibility and
 * the back press.
 */
package com.talrerel.osmose.android.activities.visualization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment
import com.talrerel.osmose.android.activities.catalog.FragmentFactory as CatalogFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container as ToolChooserFragment
import com.talrerel.osmose.android.adapters.BannerRecapAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem as CollectionItem
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.DirectSenderSettings as SenderSettings
import com.talrerel.osmose.android.util.SnackData
import com.talrerel.osmose.android.util.StepByStepHelp
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.popup.ItemPopup as PopUpBasic
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTintedView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.app.wiring.Controller as Controllers
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.configurator.ConfiguratorUI as ConfiguratorUIManager
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector
import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.util.ArrayList

/**
 * Main fragment of the configurator 3D visualization screen.
 */
class VisualizationMainFragment :
    BaseFragmentKt<VisualizationMainFragmentView>(),
    ConfiguratorPoiListener,
    ConfiguratorContextualEventsListener,
    ConfiguratorScreenshotListener,
    ConfiguratorInputsListener,
    ConfiguratorButtonsListener,
    ConfiguratorProjectListener,
    ConfiguratorGlobalListener,
    PopUpBasic.PopupListener,
    ConfiguratorUIListener {
    /**
     * Created in onCreate and bound to the top bar in onStart and updateTopView; the !! at those
     * sites depends on onCreate having run first.
     */
    private var bannerRecapAdapter: BannerRecapAdapter? = null
    /**
     * Read from a resource flag in onAttach. Passed to toolboxTransaction only by the catalog,
     * replacement catalog and datasheet panels.
     */
    private var isForcedFullscreenCatalog = false

    /**
     * Tracks whether the last screenshot is on screen. updateToolbarVisibility reads isDisplayed
     * to force the toolbar hidden, and the back press chain reads it to close the screenshot
     * first.
     */
    internal inner class ScreenshotManager {
        internal var isDisplayed: Boolean = false

        /**
         * Consumes the back press only while a screenshot is displayed. Otherwise it returns false
         * so closeConfiguratorTopView, and then onBackPressed, can keep looking for a handler.
         */
        internal fun onBackpressed(): Boolean {
            if (isDisplayed) {
                closeScreenshot()
                return true
            }
            return false
        }

        private fun closeScreenshot() {
            // The first lambda is the no-view fallback: it only clears the flag, so a screenshot
            // that can no longer be shown does not keep the toolbar hidden.
            withViewOrElse({ isDisplayed = false }) {
                // Hide the screenshot if there is one displayed.
                if (isDisplayed) {
                    hideScreenshot(ViewUtils.AnimationMode.ANIMATE)
                    // The flag must be cleared before updateToolbarVisibility, which reads it. In
                    // the other order the toolbar would stay hidden after the screenshot closes.
                    isDisplayed = false
                    updateToolbarVisibility()
                }
                true
            }
        }

        /**
         * Called at the end of every initViews run. It hides any screenshot without animation, and
         * the flag is reset outside withView, so the reset happens even when no view is bound.
         */
        internal fun initialize() {
            withView { hideScreenshot(ViewUtils.AnimationMode.INSTANT) }
            isDisplayed = false
            updateToolbarVisibility()
        }

        internal fun onScreenshotReady() {
            // Nothing is shown yet; the screenshot only opens if the user taps the snack action.
            controller().showSnack(
                SnackData.builder()
                    .action(getString(R.string.see_screenshot), View.OnClickListener { openLastScreenshot() })
                    .message(getString(R.string.screenshot_saved))
                    .build()
            )
        }

        private fun openLastScreenshot() {
            withView {
                showLastScreenshot()
                // Set before the toolbar refresh so that refresh hides the toolbar while the
                // screenshot covers the screen.
                isDisplayed = true
                updateToolbarVisibility()
            }
        }
    }

    private val mScreenshotManager = ScreenshotManager()
    /**
     * Holds a deferred initViews call: first marks it pending and second keeps the bundle to
     * replay with. The no-view fallback in initViews sets both, onResume replays them, and a
     * resumed initViews run clears them.
     */
    private val viewInitializationPending = Pair<Boolean, Bundle>(false, null)

    protected override val isVisualizationContainer: Boolean
        get() = true

    override fun createViewInternal(root: View): VisualizationMainFragmentView {
        return VisualizationMainFragmentView(root)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The context is dereferenced with !!, so a null context throws here. The resource flag
        // decides whether catalog panels open fullscreen.
        isForcedFullscreenCatalog = context!!.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)

        // Register for configurator changes.
        Controllers.configurator().addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Compute the width of the recap banner items.
        val screenSize = Point()
        // Worked example: on a 1080 px wide screen, screenSize.x / 6 is 180; with a 200 px
        // dimension the item width is 200. On a 2400 px screen, 400 wins.
        activity!!.windowManager.defaultDisplay.getSize(screenSize)
        val recapBannerItemLength = Math.max(
            resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
            screenSize.x / 6
        )
        bannerRecapAdapter = BannerRecapAdapter(this, recapBannerItemLength)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The album layout is the only one used together with the album container below, so the
        // same enableConfiguratorAlbum flag guards both the layout and the album fragment.
        val visualizationView = inflater.inflate(
            if (ModelConfiguration.enableConfiguratorAlbum) R.layout.fragment_visualization__with_sideview
            else R.layout.fragment_visualization,
            container,
            false
        )
        // The 3D view goes in its container once; after a recreation the restored one stays.
        if (childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) == null) {
            // set3dState later finds this fragment by the same container id to pause or resume it.
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_visualization_3d, Visualization3DFragment()).commit()
        }
        // The album beside it shows the photos of its controller (ALBUM), once too.
        if (ModelConfiguration.enableConfiguratorAlbum && childFragmentManager.findFragmentById(R.id.fragment_visualization_album) == null) {
            val album = ToolAlbum()
            // The arguments are set before the fragment is added, so the album can read its mode
            // and controller key when it is created.
            album.arguments = Bundle().also { BaseFragment.putArgs(it, BaseFragment.FragmentMode.NORMAL, BaseController.ControllerInstanceKey.ALBUM) }
            childFragmentManager.beginTransaction().add(R.id.fragment_visualization_album, album).commit()
        }
        attachView(visualizationView, savedInstanceState)

        withView {
            setup(visualizationView)
            // onCreateView runs before the fragment is resumed, so initViews does not rebuild
            // here; it leaves the work to its not-resumed branch.
            initViews(savedInstanceState, ViewUtils.AnimationMode.INSTANT)
        }
        return visualizationView
    }

    override fun onStart() {
        super.onStart()

        // Rebinding on every start keeps the top bar tied to the adapter built in onCreate.
        withView { topBar.bind(bannerRecapAdapter!!) }
    }

    override fun onResume() {
        super.onResume()
        withView { resume() }

        // Apply the view initialization deferred while the fragment was not resumed.
        if (viewInitializationPending.first) {
            // A resumed initViews run clears the pending flag itself, so this replay runs once per
            // deferral.
            initViews(viewInitializationPending.second, ViewUtils.AnimationMode.INSTANT)
        }
    }

    override fun onStop() {
        // The view is stopped before super.onStop so it is still bound when stop runs.
        withView { stop() }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        withView { saveState(outState) }
    }

    override fun onDestroyView() {
        // The controller is told about the view before super destroys it, while withView can still
        // reach it.
        withView { controller().onViewDestroyed(this) }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Unregister for configurator changes.
        Controllers.configurator().removeListener(this)
        super.onDetach()
    }

    /**
     * Initializes the views for the current 3D mode.
     *
     * @param savedInstanceState Bundle params to pass to the fragments opened in this new state.
     * @param animationType the AnimationType to use for displaying the buttons.
     */
    private fun initViews(savedInstanceState: Bundle?, animationType: ViewUtils.AnimationMode) {
        // The first lambda runs when no view is bound and records the call for onResume. The
        // second receives defaultBehavior and does the actual rebuild.
        withViewAndDefaultBehavior({
            // The view is not available: defer the initialization.
            viewInitializationPending.first = true
            viewInitializationPending.second = savedInstanceState
        }) { defaultBehavior ->
            if (!isResumed) {
                // While not resumed, only defaultBehavior runs, and no buttons, colors or
                // occultation are applied in this call.
                defaultBehavior()
            } else {
                // The pending state is cleared before the rebuild so a later onResume does not
                // rebuild a second time.
                viewInitializationPending.first = false
                viewInitializationPending.second = null

                val uiManager = Controllers.configurator().ui()
                // Re-applies the UI manager's own current state, so the freshly built views match
                // it.
                uiManager.restoreState(Controllers.configurator().ui().currentState())

                val activityContext: Activity = this@VisualizationMainFragment.activity!!
                val mode3d = Controllers.configurator().state().mode3d

                // Buttons
                val manager = buttonsManager
                val containers = buttonContainers
                // The single callback reports to onButtonsRefreshed. Both animation branches
                // invoke it, but only after the buttons are in place.
                val callbacks = arrayOf<VisualizationButtonsManager.Callback>(
                    object : VisualizationButtonsManager.Callback {
                        override fun onButtonsDisplayed() {
                            onButtonsRefreshed()
                        }
                    }
                )
                val layoutContext = containers.context
                val left = containers.getLayout(TalrerelButtonLayout.Side.LEFT)
                val right = containers.getLayout(TalrerelButtonLayout.Side.RIGHT)
                val top = containers.getLayout(TalrerelButtonLayout.Side.TOP)
                val bottom = containers.getLayout(TalrerelButtonLayout.Side.BOTTOM)
                // Both manager lists are emptied before buttons are created for the new mode, so
                // the lists do not keep buttons from the previous mode.
                manager.buttonViews.clear()
                manager.buttons.clear()
                val mode = Controllers.configurator().state().mode3d
                // Side layout holds only on tablet resources with the bottom UI disabled. A tablet
                // with enable_configurator_bottom_ui set, or any phone, gets false.
                val isSideLayout = layoutContext.resources.getBoolean(R.bool.is_tablet) &&
                    !layoutContext.resources.getBoolean(R.bool.enable_configurator_bottom_ui)
                when (animationType) {
                    ViewUtils.AnimationMode.INSTANT -> {
                        // INSTANT path: the containers are adapted to the mode, all four sides are
                        // filled synchronously, and then the callbacks fire. Top buttons depend
                        // only on the mode, not on a layout or the side flag.
                        VisualizationButtonsManager.updateContainers(containers, mode)
                        for (button in manager.leftButtons(left, mode, isSideLayout)) {
                            left.addButton(button.view)
                        }
                        for (button in manager.rightButtons(right, mode, isSideLayout)) {
                            right.addButton(button.view)
                        }
                        for (button in manager.topButtons(mode)) {
                            top.addButton(button.view)
                        }
                        for (button in manager.bottomButtons(bottom, mode, isSideLayout)) {
                            bottom.addButton(button.view)
                        }
                        for (callback in callbacks) {
                            callback.onButtonsDisplayed()
                        }
                    }
                    ViewUtils.AnimationMode.ANIMATE -> {
                        // Deferred as a lambda so displayButtons runs only after the hide
                        // animation has ended.
                        val displayButtons = { manager.displayButtons(containers, isSideLayout, callbacks) }
                        val set = AnimatorSet()
                        val animators: MutableCollection<Animator> = ArrayList()
                        // All four sides get hide animators that play together for 200 ms. Only in
                        // onAnimationEnd are the containers updated and the new buttons shown, so
                        // new buttons never appear during the hide.
                        VisualizationButtonsManager.addHideAnimators(animators, containers.getLayout(TalrerelButtonLayout.Side.LEFT))
                        VisualizationButtonsManager.addHideAnimators(animators, containers.getLayout(TalrerelButtonLayout.Side.RIGHT))
                        VisualizationButtonsManager.addHideAnimators(animators, containers.getLayout(TalrerelButtonLayout.Side.TOP))
                        VisualizationButtonsManager.addHideAnimators(animators, containers.getLayout(TalrerelButtonLayout.Side.BOTTOM))
                        set.duration = 200L
                        set.playTogether(animators)
                        set.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                VisualizationButtonsManager.updateContainers(containers, mode)
                                displayButtons()
                            }
                        })
                        set.start()
                    }
                    else -> {
                    }
                }

                // Top bar colors depend on the 3D mode.
                val bar = topBar
                // Only VIEWER mode gets dark grey_900 text; every other mode gets grey_0.
                val textColor = ResourceUtils.getColorCompat(
                    bar.context,
                    if (mode3d == Mode3d.VIEWER) R.color.grey_900 else R.color.grey_0
                )
                bar.price.setTextColor(textColor)
                bar.priceLegend.setTextColor(textColor)
                bar.title.setTextColor(textColor)
                bar.refresh()

                // Mask editing is enabled exactly in MASK_EDITOR mode, and every rebuild turns it
                // off in any other mode.
                Controllers.configurator().ui().setMaskEditing(mode3d == Mode3d.MASK_EDITOR)
                // Every rebuild resets the center view to EMPTY, whatever it showed in the
                // previous mode.
                centerview.display(activityContext, VisualizationMainFragmentView.CenterContent.EMPTY)
                // The occultation is shown only for ERASER, EXPOSURE_FIX and WHITEPAGE_CAMERA. For
                // example, VIEWER falls to HIDDEN.
                val occultation = when (mode3d) {
                    Mode3d.ERASER, Mode3d.EXPOSURE_FIX, Mode3d.WHITEPAGE_CAMERA -> ViewUtils.Visibility.SHOWN
                    else -> ViewUtils.Visibility.HIDDEN
                }
                // post queues the update on the view's message queue, so it runs after the current
                // UI work instead of inside this call.
                occultationView.post { updateOccultation(occultation) }

                // The screenshot manager is reset before the final toolbar refresh, so a
                // screenshot left over from the previous mode cannot keep the toolbar hidden.
                mScreenshotManager.initialize()
                updateToolbarVisibility()
            }
        }
    }

    protected override fun displayAutomaticHelp() {
        super.displayAutomaticHelp()
        // Help starts automatically only when the resource flag and
        // AppPreferences.isScreenHelpShown for this key are both true. userTutorialChanged enables
        // the same key.
        if (resources.getBoolean(R.bool.enable_configurator_auto_help) &&
            AppPreferences.isScreenHelpShown("CONFIGURATOR_SCREEN_ID")
        ) {
            controller().startHelp("CONFIGURATOR_SCREEN_ID")
        }
    }

    protected override fun autostartHelp(): Boolean {
        // Returning false leaves starting help to displayAutomaticHelp above.
        return false
    }

    /**
     * Handles two keys: the screen key toggles the visualization help, and STEP_BY_STEP_HELP
     * starts the configurator's step help. Any other key returns false so the caller can look for
     * another handler.
     */
    override fun openHelp(key: Any): Boolean {
        if ("CONFIGURATOR_SCREEN_ID" == key) {
            toggleVisualizationHelp()
            return true
        }
        if (STEP_BY_STEP_HELP == key) {
            Controllers.configurator().ui().startStepByStepHelp()
            return true
        }
        return false
    }

    override fun userContextChanged() {
        withViewOnUiThread {
            // The activity is captured here, on the UI thread, and passed along with the AR state
            // and ARCore flag into the posted display call.
            val activityContext: Activity = this@VisualizationMainFragment.activity!!
            val arState = Controllers.configurator().state().arState
            val isArCoreAvailable = AppPreferences.getBoolean(this.context, "IS_AR_CORE_AVAILABLE")
            root.post { displayArState(arState, activityContext, isArCoreAvailable) }
        }
    }

    override fun userTutorialChanged() {
        withViewOnUiThread {
            val tutorialState = Controllers.configurator().state().tutorialState
            // The FIRST_LOAD_FINISHED state shows the touch intercept view and enables the screen
            // help. Every other state hides the intercept view.
            when (tutorialState) {
                UserContext.UserTutorialState.FIRST_LOAD_FINISHED -> {
                    touchInterceptView.visibility = View.VISIBLE
                    AppPreferences.enableHelp("CONFIGURATOR_SCREEN_ID")
                }
                else ->
                    touchInterceptView.visibility = View.GONE
            }
            // The same state then opens the first help step through displayNextHelpStep with an
            // absent current step. Any other state passes null, which hides the step help.
            when (tutorialState) {
                UserContext.UserTutorialState.FIRST_LOAD_FINISHED ->
                    displayNextHelpStep(Optional.absent())
                else -> displayHelpStep(null)
            }
        }
    }

    override fun arStateChanged() {
        withViewOnUiThread { refreshArState() }
    }

    override fun editorStateChanged() {
        withView { refreshEditorState() }
    }

    override fun distanceFromMarkerChanged() {
        withView { refreshDistanceFromMarker() }
    }

    override fun deviceOrientationChanged() {
        withView { refreshOrientation() }
    }

    override fun onPointOfInformationEnabled(enabled: Boolean) {
        withViewOnUiThread { setPointsOfInformationEnabled(enabled) }
    }

    override fun onPointOfConfigurationEnabled(enabled: Boolean) {
        withViewOnUiThread { setPointsOfConfigurationEnabled(enabled) }
    }

    override fun onInput(input: ConfiguratorInputsListener.Inputs) {
        withView { handleRecapButton(input) }
    }

    override fun on3DmodeChanged() {
        // Runs on the UI thread with no bundle and animates, so a mode change hides the old
        // buttons before the new ones appear.
        runOnUiThread { initViews(null, ViewUtils.AnimationMode.ANIMATE) }
    }

    override fun on3DmodeDisplayed() {
        onContentDisplayed()
    }

    override fun onCaptureProjectCreated(captureProject: Project) {
        controller().showSnack(
            SnackData.builder()
                .action(
                    getString(R.string.open_project),
                    View.OnClickListener { Controllers.configurator().openProject(captureProject) }
                )
                .message(getString(R.string.project_created))
                .build()
        )
    }

    override fun onProjectReadyToFinalize(
        photo: Optional<File>,
        source: ConfiguratorInputsListener.Inputs?
    ) {
        // Only ADD_TO_CART and the two direct-send inputs map to a recap controller. Any other
        // source, including null, throws IllegalArgumentException.
        val recapTarget = when (source) {
            ConfiguratorInputsListener.Inputs.ADD_TO_CART -> BaseController.ControllerInstanceKey.RECAP_CART
            ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN,
            ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY -> BaseController.ControllerInstanceKey.RECAP_SEND
            else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
        }
        (controller().getController(recapTarget) as RecapController).onProjectReadyToFinalize(photo, source)
    }

    override fun hideButtons() {
        withViewOnUiThread { hideAllButtons() }
    }

    override fun displayButtons(now: Boolean) {
        withViewOnUiThread { showButtons(now) }
    }

    override fun authorizeActivityClosing(): Boolean {
        return Controllers.configurator().authorizeActivityClosing()
    }

    override fun onBackPressed(): Boolean {
        // A screenshot shown closes first. The configurator UI manager gets the next chance at the
        // back press. After that comes the view's own handling, then the default behavior; with no
        // view bound, the press is reported as not handled.
        if (closeConfiguratorTopView() || Controllers.configurator().ui().onBackPressed()) {
            return true
        }
        // The fallback reports false when no view is bound. Otherwise the view's own handling runs
        // first, and defaultBehavior runs only if it returns false.
        return withViewAndDefaultBehavior({ false }) { defaultBehavior -> handleBackPressed() || defaultBehavior() }
    }

    override fun closeConfiguratorTopView(): Boolean {
        // A shown screenshot is closed and the press is consumed. Otherwise the toolbar visibility
        // is recomputed, and false lets onBackPressed continue with the UI manager.
        if (mScreenshotManager.onBackpressed()) {
            return true
        }
        updateToolbarVisibility()
        return false
    }

    override fun closeConfiguratorSubmenus(): Boolean {
        // With no view bound, no submenu can be closed, so false is returned.
        return withViewAndDefaultBehavior({ false }) { _ -> closeSubmenus() }
    }

    override fun pause3d() {
        set3dState(true)
    }

    override fun resume3d() {
        set3dState(false)
    }

    /**
     * Pauses or resumes the 3D fragment, unless the camera is used by ARCore.
     */
    private fun set3dState(isPaused: Boolean) {
        // The 3D fragment is left alone only when the mode uses the camera and the ARCore
        // preference is true. In every other combination it is paused or resumed.
        if (!Controllers.configurator().state().mode3d.useCamera() ||
            !AppPreferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")
        ) {
            // The pause or resume runs on the computation scheduler. If no 3D fragment is found in
            // its container, nothing happens.
            val disposable = Completable.fromRunnable {
                val fragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
                    ?: return@fromRunnable
                if (isPaused) {
                    fragment.onPause()
                    return@fromRunnable
                }
                fragment.onResume()
            }.subscribeOn(Schedulers.computation()).subscribe()
            // Every call stores its disposable under the single key "3DState".
            disposables.put("3DState", disposable)
        }
    }

    override fun updateBookmarkButton() {
        withView { refreshBookmarkButton() }
    }

    override fun updateConfigRelatedButtons() {
        withView { refreshConfigRelatedButtons() }
    }

    override fun updateProjectRelatedButtons() {
        withView { refreshProjectRelatedButtons() }
    }

    override fun updatePriceToggle() {
        withView { refreshPriceToggle() }
    }

    override fun updateMultiselectionStatus() {
        withView { refreshMultiselectionStatus() }
    }

    override fun updateTopView() {
        withView { topBar.bind(bannerRecapAdapter!!) }
    }

    private fun toggleVisualizationHelp() {
        withView {
            VisualizationMainFragmentView.toggleHelp(controller())
            updateToolbarVisibility()
        }
    }

    internal fun updateToolbarVisibility() {
        withView {
            // The toolbar shows only when the toolbox state is NO_TOOLBOX and no screenshot is
            // displayed. For example, an open catalog panel or an open screenshot hides it.
            val isNoToolbox = Controllers.configurator().ui().toolboxState() ==
                ConfiguratorUIManager.ToolboxMode.NO_TOOLBOX
            // The toolbar is hidden while a screenshot is displayed.
            val isVisible = if (mScreenshotManager.isDisplayed) false else isNoToolbox
            controller().setToolbarVisible(isVisible)
        }
    }

    override fun showWhitePageCamera() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val cameraFragment = CameraFragment.newInstance()
            val transaction = fm.beginTransaction()
            // The camera fragment goes into the occultation view's id as its container. commitNow
            // applies the transaction before the toolbar is recomputed.
            transaction.add(occultationView.id, cameraFragment, "camera_fragment_tag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideWhitePageCamera() {
        withViewOnUiThread {
            VisualizationMainFragmentView.removeCameraFragment(childFragmentManager)
            updateToolbarVisibility()
        }
    }

    override fun showCatalog(
        configWithCollection: Optional<Configuration>,
        category: Optional<Category>
    ) {
        withViewOnUiThread {
            val fm = childFragmentManager
            val isFullscreen = isForcedFullscreenCatalog
            // An absent configuration yields no collection item, and then the COLLECTION_ITEM_KEY
            // argument is not written at all.
            val collectionItem = if (configWithCollection.isPresent) {
                CollectionItem.withCollection(configWithCollection.get())
            } else {
                null
            }
            val targetController = BaseController.ControllerInstanceKey.MULTI_CATALOG_IN_VISUALIZATION
            val catalogFragment = MultiCatalogFragment()
            val arguments = Bundle()
            // The display mode follows the controller key: DRAWER when
            // MULTI_CATALOG_IN_VISUALIZATION is in a drawer, NORMAL otherwise.
            val displayMode = if (targetController.isInDrawer) {
                BaseFragment.FragmentMode.DRAWER
            } else {
                BaseFragment.FragmentMode.NORMAL
            }
            BaseFragment.putArgs(arguments, displayMode, targetController)
            if (collectionItem != null) {
                arguments.putSerializable("COLLECTION_ITEM_KEY", collectionItem as Serializable)
            }
            catalogFragment.arguments = arguments
            // Left-container panels (recap, project menu) pass true as the second argument, and
            // right-container panels pass false. Only the catalog panels also pass the fullscreen
            // flag.
            toolboxTransaction(fm, false, isFullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, "MultiCatalogFragmentTag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideCatalog() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val isFullscreen = isForcedFullscreenCatalog
            val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
            // When no fragment has the tag, no transaction is made, but the toolbar visibility is
            // still recomputed.
            if (fragment != null) {
                toolboxTransaction(fm, false, isFullscreen).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showReplacementCatalog(toReplace: Configuration) {
        withViewOnUiThread {
            val fm = childFragmentManager
            val isFullscreen = isForcedFullscreenCatalog
            // The replacement catalog and the datasheet both use "CatalogFragmentTag".
            // hideReplacementCatalog and hideDatasheet therefore each remove whichever of the two
            // is present.
            val catalogFragment = CatalogFragment.newInstance(
                0,
                BaseController.ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION,
                CollectionItem.forReplacement(toReplace)
            )
            toolboxTransaction(fm, false, isFullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, "CatalogFragmentTag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideReplacementCatalog() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val isFullscreen = isForcedFullscreenCatalog
            val fragment = fm.findFragmentByTag("CatalogFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false, isFullscreen).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showDatasheet(configuration: Configuration) {
        withViewOnUiThread {
            val fm = childFragmentManager
            val isFullscreen = isForcedFullscreenCatalog
            val catalogFragment = CatalogFragment.newInstance(
                0,
                BaseController.ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION,
                CollectionItem.datasheetItem(configuration.furniture(), Optional.absent())
            )
            toolboxTransaction(fm, false, isFullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, "CatalogFragmentTag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideDatasheet() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val isFullscreen = isForcedFullscreenCatalog
            val fragment = fm.findFragmentByTag("CatalogFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false, isFullscreen).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        withViewOnUiThread {
            val fm = childFragmentManager
            // The view maps the listener's recap style to the mode the recap fragment is created
            // with.
            val recapFragment = RecapFragment.newInstance(VisualizationMainFragmentView.recapMode(recapStyle))
            toolboxTransaction(fm, true)
                .add(R.id.visualization_toolbox_left_container, recapFragment, "tooladdtocart_fragment_tag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        withViewOnUiThread {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("tooladdtocart_fragment_tag")
            if (fragment != null) {
                toolboxTransaction(fm, true).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showConfiguration(
        configuration: Configuration,
        configPointData: POISelector.ConfigPointData
    ) {
        withViewOnUiThread {
            val fm = childFragmentManager
            val preload = Controllers.configurator().toolChooser().preload(configPointData, configuration)
            val arguments = Bundle()
            arguments.putSerializable("ToolChooserPreloadKey", preload as Serializable)
            val chooserFragment = ToolChooserFragment()
            chooserFragment.arguments = arguments
            // Unlike the other panels, this one uses replace, so any fragment already in the right
            // container is removed first. It shares "PartChooserFragmentTag" with the theme
            // chooser, so either hide method removes either chooser.
            toolboxTransaction(fm, false)
                .replace(R.id.visualization_toolbox_right_container, chooserFragment, "PartChooserFragmentTag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideConfiguration() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("PartChooserFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showEffectResult(effectResult: File) {
        withViewOnUiThread { displayEffectResult(effectResult) }
    }

    override fun hideEffectResult() {
        withViewOnUiThread { removeEffectResult() }
    }

    override fun showPoii(poii: PointOfInformation) {
        withViewOnUiThread {
            popUp.show(this@VisualizationMainFragment, PopUpBasic.PointOfInformationDetails(poii), ViewUtils.AnimationMode.ANIMATE)
        }
    }

    override fun hidePoii() {
        withViewOnUiThread { popUp.hide(ViewUtils.AnimationMode.ANIMATE) }
    }

    override fun showProjectMenu() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val menuFragment = ToolProjectMenu()
            toolboxTransaction(fm, true)
                .add(R.id.visualization_toolbox_left_container, menuFragment, "tool_project_menu_fragment_tag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideProjectMenu() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("tool_project_menu_fragment_tag")
            if (fragment != null) {
                toolboxTransaction(fm, true).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showSettings() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val settingsFragment = SettingsFragment.newInstance(
                BaseController.ControllerInstanceKey.SETTINGS_IN_VISUALIZATION,
                Optional.absent()
            )
            toolboxTransaction(fm, false)
                .add(R.id.visualization_toolbox_right_container, settingsFragment, "SettingsFragmentTag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideSettings() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("SettingsFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showScreenshotatorTools() {
        withViewOnUiThread {
            // These tools go through the parent fragment manager, not the child one, with the
            // activity cast to BaseActivity; the cast throws if the activity is of another type.
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            VisualizationMainFragmentView.showScreenshotatorTools(baseActivity, fragmentManager!!)
            updateToolbarVisibility()
        }
    }

    override fun hideScreenshotatorTools() {
        withViewOnUiThread {
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            VisualizationMainFragmentView.hideScreenshotatorTools(baseActivity, fragmentManager!!)
            updateToolbarVisibility()
        }
    }

    override fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser) {
        withViewOnUiThread {
            val fm = childFragmentManager
            val chooserFragment = ShadeCategoryChooserFragment()
            val arguments = Bundle()
            // The category chooser is passed through a Serializable cast, which throws if the
            // chooser object is not Serializable.
            arguments.putSerializable("tool_shade_category_chooser_item_key", categoryChooser as Serializable)
            chooserFragment.arguments = arguments
            toolboxTransaction(fm, false)
                .add(R.id.visualization_toolbox_right_container, chooserFragment, "tool_shade_category_chooser_fragment_tag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideShadeCategoryChooser() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("tool_shade_category_chooser_fragment_tag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showThemeChooser() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val chooserFragment = ToolChooserFragment()
            val arguments = Bundle()
            arguments.putSerializable(
                "ToolChooserPreloadKey",
                Controllers.configurator().toolChooser().preloadThemes() as Serializable
            )
            chooserFragment.arguments = arguments
            toolboxTransaction(fm, false)
                .add(R.id.visualization_toolbox_right_container, chooserFragment, "PartChooserFragmentTag").commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideThemeChooser() {
        withViewOnUiThread {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("PartChooserFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun updateAlbum() {
        withViewOnUiThread { VisualizationMainFragmentView.updateAlbum(childFragmentManager) }
    }

    override fun setCaptureButtonEnabled(enabled: Boolean) {
        withViewOnUiThread { setCaptureEnabled(enabled) }
    }

    override fun onCloseRequested() {
        // Closing the popup clears the selected point of information in the UI manager.
        Controllers.configurator().ui().setSelectedPoi(Optional.absent<PointOfInformation>())
    }

    override fun onScreenshotReady() {
        mScreenshotManager.onScreenshotReady()
    }

    /**
     * Fills the step by step help view with the given step.
     */
    private fun createHelpView(parent: View, step: StepByStepHelp.Step) {
        val background = parent.findViewById<View>(R.id.fragment_visualization_step_help_background) as TalrerelTintedView
        val title = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
        val text = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
        val photo = parent.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
        val closeButton = parent.findViewById<View>(R.id.fragment_visualization_step_help_close)
        val progressTitle = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        val progressBar = parent.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
        val nextButton = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_next)

        var backgroundColor = R.color.background
        // BUTTON steps show the title and text on a darker background. CENTER_PHOTO and GIF steps
        // show only a drawable on the default background. Any other type throws.
        when (step.content.type) {
            StepByStepHelp.StepType.BUTTON -> {
                title.visibility = View.VISIBLE
                text.visibility = View.VISIBLE
                photo.visibility = View.GONE
                title.text = step.title
                text.text = step.text
                backgroundColor = R.color.background_darker
            }
            StepByStepHelp.StepType.CENTER_PHOTO -> {
                title.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                // The photo view is handed a Glide request bound to this fragment, so the load
                // follows the fragment's lifecycle.
                photo.set(Glide.with(this).load(R.drawable.tuto_ar))
            }
            StepByStepHelp.StepType.GIF -> {
                title.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                photo.set(Glide.with(this).load(R.drawable.tuto_360))
            }
            else -> throw IllegalArgumentException("Unsuported step type : " + step.content.type)
        }
        background.setBackgroundTint(ResourceUtils.getColorCompat(context, backgroundColor))
        // The close button toggles the whole visualization help instead of just hiding this view.
        closeButton.setOnClickListener { toggleVisualizationHelp() }

        // Worked example: index 0 with count 3 gives "Step 1/3", progress 1 of 3 and a next label.
        // Index 2 gives "Step 3/3", full progress and a close label.
        val stepNumber = step.index + 1
        val progressText = getString(R.string.step) + " " + stepNumber + "/" + step.count
        progressTitle.text = progressText
        progressBar.max = step.count
        progressBar.progress = stepNumber
        nextButton.text = getString(if (stepNumber < step.count) R.string.next else R.string.close)
        // The next button passes the step it was built for, so StepByStepHelp.nextStep works out
        // which step follows.
        nextButton.setOnClickListener { displayNextHelpStep(Optional.of(step)) }
    }

    private fun displayNextHelpStep(currentStep: Optional<StepByStepHelp.Step>) {
        // Whatever nextStep returns goes straight to displayHelpStep, where null hides the step
        // help view.
        withView { displayHelpStep(StepByStepHelp.nextStep(currentStep)) }
    }

    /**
     * Displays the given help step, or hides the step help when null.
     */
    private fun displayHelpStep(step: StepByStepHelp.Step?) {
        withView {
            // The view is filled only for a non-null step. Its visibility is then set either way,
            // so a null step hides whatever step was shown last.
            if (step != null) {
                createHelpView(stepHelpView, step)
            }
            stepHelpView.visibility = if (step != null) View.VISIBLE else View.GONE
        }
    }

    private fun handleRecapButton(input: ConfiguratorInputsListener.Inputs) {
        // Only the add-to-cart and the two direct-send inputs map to a sender version; the two
        // send buttons read it from SenderSettings for this context. Any other input throws
        // IllegalArgumentException.
        val senderVersion = when (input) {
            ConfiguratorInputsListener.Inputs.ADD_TO_CART -> SenderVersion.CART
            ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN -> SenderSettings.getSender(context).get()
            ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY -> SenderSettings.getMailSender(context).get()
            else -> throw IllegalArgumentException("Unsupported input : $input")
        }
        Controllers.sender().send(senderVersion, input)
    }

    override fun onInfosRequested(item: PopUpBasic.ItemDetails) {
    }

    override fun takeScreenshot(mode: ScreenShotHandler.ScreenshotMode) {
    }

    override fun onVisualizeRequested(item: PopUpBasic.ItemDetails) {
    }

    companion object {
        /**
         * The help key that openHelp maps to the configurator's step-by-step help.
         */
        const val STEP_BY_STEP_HELP = "MainVisualizationFragmentStepByStepHelp"
    }
}
