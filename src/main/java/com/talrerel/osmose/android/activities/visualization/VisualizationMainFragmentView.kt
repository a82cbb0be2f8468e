package com.talrerel.osmose.android.activities.visualization

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.PermissionRequester
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.popup.ItemPopup
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener
import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler
import java.io.File
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import io.reactivex.functions.Consumer
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.core.controller.listeners.ConfiguratorARListener

/**
 * The views of the configurator's main screen: the 3D view and what lies over it (top bar,
 * buttons on the four sides, toolbox containers, centre message, occultation for the camera
 * modes, point-of-information popup, effect result and screenshot, step-by-step help).
 */
class VisualizationMainFragmentView(root: View) : FragmentViewContent(root) {

    /** What the centre of the 3D view shows. */
    enum class CenterContent(val text: Int) {
        EMPTY(0),
        AR_INITIALIZING(R.string.visualization_ar_initializing),
        AR_SEARCHING(R.string.visualization_ar_searching),
        AR_NEEDS_FURNITURE(R.string.visualization_ar_needs_furniture),
    }

    /** The message at the centre of the 3D view. */
    class CenterView(private val view: TextView) {
        fun display(activity: Activity, content: CenterContent) {
            if (content == CenterContent.EMPTY) {
                view.visibility = View.GONE
            } else {
                view.text = activity.getString(content.text)
                view.visibility = View.VISIBLE
            }
        }
    }

    val topBar = VisualizationTopBarView(root)
    val buttonsManager = VisualizationButtonsManager(root.context) { onButtonClicked(it) }
    lateinit var buttonContainers: VisualizationButtonsManager.Containers
    lateinit var centerview: CenterView
    lateinit var occultationView: View
    lateinit var touchInterceptView: View
    lateinit var stepHelpView: View
    val popUp = ItemPopup("VisualizationPopup")
    private lateinit var effectResultView: ImageView
    private lateinit var screenshotView: ImageView
    private var captureEnabled = true

    override fun bindViews(savedState: Bundle?) {
        buttonContainers = VisualizationButtonsManager.Containers(root)
        centerview = CenterView(root.findViewById(R.id.fragment_visualization_center))
        occultationView = root.findViewById(R.id.fragment_visualization_occultation)
        touchInterceptView = root.findViewById(R.id.fragment_visualization_touch_intercept)
        stepHelpView = root.findViewById(R.id.fragment_visualization_step_help)
        effectResultView = root.findViewById(R.id.fragment_visualization_effect_result)
        screenshotView = root.findViewById(R.id.fragment_visualization_screenshot)
        topBar.bindViews(savedState)
        popUp.attach(root.findViewById(R.id.fragment_visualization_popup_container), savedState)
    }

    override fun free() {
        navigation.unsubscribeAll()
        popUp.detach()
        topBar.free()
    }

    /** First setup of the inflated screen: nothing shows over the 3D view yet. */
    fun setup(view: View) {
        stepHelpView.visibility = View.GONE
        touchInterceptView.visibility = View.GONE
        effectResultView.visibility = View.GONE
        screenshotView.visibility = View.GONE
        // A touch on the intercept view (shown while the tutorial waits) goes to the step help.
        touchInterceptView.setOnClickListener { touchInterceptView.visibility = View.GONE }
    }

    fun resume() {
        popUp.refresh(ViewUtils.AnimationMode.INSTANT)
        refreshArState()
    }

    fun stop() {}

    fun saveState(outState: Bundle) {
        popUp.saveState(outState)
    }

    // region Buttons

    private fun onButtonClicked(action: ButtonsManager.Buttons) {
        val activity = root.context as? BaseActivity ?: return
        when (action) {
            ButtonsManager.Buttons.EXIT -> activity.onBackPressed()
            ButtonsManager.Buttons.HELP -> activity.openHelp("CONFIGURATOR_SCREEN_ID")
            ButtonsManager.Buttons.PROJECT -> Controller.configurator().ui().openProjectMenu()
            ButtonsManager.Buttons.DATASHEET -> {
                val target = Controller.configurator().targetConfiguration()
                if (target.isPresent) {
                    Controller.configurator().ui().openDatasheet(target.get())
                }
            }
            // The screenshot is saved in the shared storage, asked for first.
            ButtonsManager.Buttons.PHOTO -> {
                val take = Runnable { Controller.configurator().takeScreenshot(ScreenShotHandler.ScreenshotMode.SCENE_WITH_OVERLAYS) }
                if (PermissionRequester.requestScreenshotStorage(activity, take)) take.run()
            }
            // The cart button hands its input to the configurator (VisualizationButtonsManager).
            ButtonsManager.Buttons.CART -> {}
            // The themes and the replacement catalog work on the selected configuration.
            ButtonsManager.Buttons.THEMES, ButtonsManager.Buttons.REPLACE -> if (Controller.configurator().targetConfiguration().isPresent) {
                Controller.configurator().ui().setToolboxMode(
                    if (action == ButtonsManager.Buttons.THEMES) ConfiguratorUI.ToolboxMode.THEMES else ConfiguratorUI.ToolboxMode.CATALOG_REPLACE
                )
            }
            // The photo's drawing editor runs the action (its validated result is saved into the capture).
            ButtonsManager.Buttons.DRAWING_UNDO -> editorAction(PathListener.PathActions.UNDO)
            ButtonsManager.Buttons.DRAWING_REDO -> editorAction(PathListener.PathActions.REDO)
            ButtonsManager.Buttons.DRAWING_CLEAR -> editorAction(PathListener.PathActions.CLEAR)
            ButtonsManager.Buttons.DRAWING_VALIDATE -> editorAction(PathListener.PathActions.VALIDATE)
            ButtonsManager.Buttons.BOOKMARKS -> BookmarksHelper.openBookmarks(activity, activity)
            // The recap of the direct send: its buttons send the project.
            ButtonsManager.Buttons.DIRECT_SEND -> Controller.configurator().ui().openRecap(ConfiguratorUIListener.RecapStyle.SEND)
            // The furniture after (or before) the selected one in its category takes its place.
            ButtonsManager.Buttons.NEXT, ButtonsManager.Buttons.PREVIOUS -> {
                val target = Controller.configurator().targetConfiguration()
                val onError = Consumer<Throwable> { Controller.get().report(ErrorConverter.fromThrowable(it).error) }
                if (target.isPresent && action == ButtonsManager.Buttons.NEXT) {
                    ConfiguratorOpener.displayNextConfiguration(navigation, target.get().furniture(), onError)
                } else if (target.isPresent) {
                    ConfiguratorOpener.displayPreviousConfiguration(navigation, target.get().furniture(), onError)
                }
            }
            ButtonsManager.Buttons.CATALOG -> Controller.configurator().ui().setToolboxMode(ConfiguratorUI.ToolboxMode.CATALOG)
            ButtonsManager.Buttons.SWITCH_AR, ButtonsManager.Buttons.SWITCH_360 -> (Controller.configurator() as ConfiguratorControllerImpl)
                .switchTo3dMode(if (action == ButtonsManager.Buttons.SWITCH_AR) Mode3d.AR else Mode3d.VIEWER)
            // The selected furniture's web page, as the catalogue's web button opens it.
            ButtonsManager.Buttons.WEB -> Controller.configurator().targetConfiguration().orNull()?.let {
                (activity.getController(ControllerInstanceKey.CATALOG_IN_VISUALIZATION) as CatalogController).openWebPage(it.furniture())
            }
            // The AR engine forgets the tracked floor and places the product again.
            ButtonsManager.Buttons.RESET_AR -> (Controller.configurator() as ConfiguratorControllerImpl).listeners
                .forEach(ConfiguratorARListener::class.java) { it.resetTracking() }
        }
    }

    private fun editorAction(action: PathListener.PathActions) = (Controller.configurator() as ConfiguratorControllerImpl).editorAction(action)

    /** The opening of the next or previous furniture. */
    private val navigation = SubscriptionHelper()

    /** The buttons of the mode are shown: they follow the state of the configurator. */
    fun onButtonsRefreshed() {
        refreshConfigRelatedButtons()
        refreshProjectRelatedButtons()
    }

    fun hideAllButtons() {
        for (side in com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Side.values()) {
            buttonContainers.getLayout(side).visibility = View.INVISIBLE
        }
    }

    fun showButtons(now: Boolean) {
        for (side in com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Side.values()) {
            val layout = buttonContainers.getLayout(side)
            layout.visibility = View.VISIBLE
            if (now) {
                layout.alpha = 1f
            } else {
                layout.animate().alpha(1f).setDuration(200L).start()
            }
        }
    }

    fun refreshBookmarkButton() = refreshConfigRelatedButtons()

    /** The buttons are enabled while the configurator is ready to act. */
    fun refreshConfigRelatedButtons() {
        val ready = Controller.configurator().isReady
        for (button in buttonsManager.buttons) {
            button.view.isEnabled = ready || button.action == ButtonsManager.Buttons.EXIT
        }
    }

    fun refreshProjectRelatedButtons() = refreshTopBar()

    fun refreshPriceToggle() = refreshTopBar()

    fun refreshMultiselectionStatus() = refreshTopBar()

    /** The top bar shows anew the selection's or the project's name and price (once bound). */
    private fun refreshTopBar() {
        val adapter = topBar.bannerRecapRecycler.adapter as? com.talrerel.osmose.android.adapters.BannerRecapAdapter
        if (adapter != null) topBar.updateVisibility(adapter) else topBar.refresh()
    }

    fun setCaptureEnabled(enabled: Boolean) {
        captureEnabled = enabled
    }

    /** Back closes the step help, then the effect result; true when one was open. */
    fun handleBackPressed(): Boolean {
        if (stepHelpView.visibility == View.VISIBLE) {
            stepHelpView.visibility = View.GONE
            return true
        }
        return removeEffectResult()
    }

    /** The buttons have no submenus open: nothing to close. */
    fun closeSubmenus(): Boolean = false

    // endregion

    // region Over the 3D view

    fun updateOccultation(visibility: ViewUtils.Visibility) {
        occultationView.visibility = if (visibility == ViewUtils.Visibility.SHOWN) View.VISIBLE else View.GONE
    }

    internal fun displayArState(arState: UserContext.UserContextState, activity: Activity, isArCoreAvailable: Boolean) {
        val content = if (Controller.configurator().state().mode3d != Mode3d.AR) {
            CenterContent.EMPTY
        } else when (arState) {
            UserContext.UserContextState.AR_INITIALIZING -> CenterContent.AR_INITIALIZING
            // ARCore finds the surfaces by itself: no message while it searches.
            UserContext.UserContextState.AR_SEARCHING -> if (isArCoreAvailable) CenterContent.EMPTY else CenterContent.AR_SEARCHING
            UserContext.UserContextState.AR_NEEDS_FURNIURE -> CenterContent.AR_NEEDS_FURNITURE
            else -> CenterContent.EMPTY
        }
        centerview.display(activity, content)
    }

    fun refreshArState() {
        val activity = root.context as? Activity ?: return
        displayArState(
            Controller.configurator().state().arState,
            activity,
            com.talrerel.osmose.android.util.AppPreferences.getBoolean(activity, "IS_AR_CORE_AVAILABLE")
        )
    }

    /** The drawing editor's possible actions changed: the buttons of the mode are made again. */
    fun refreshEditorState() {
        topBar.refresh()
        val resources = root.resources
        VisualizationButtonsManager.updateContainers(buttonContainers, Controller.configurator().state().mode3d)
        buttonsManager.displayButtons(buttonContainers,
            resources.getBoolean(R.bool.is_tablet) && !resources.getBoolean(R.bool.enable_configurator_bottom_ui),
            arrayOf(object : VisualizationButtonsManager.Callback {
                override fun onButtonsDisplayed() = onButtonsRefreshed()
            }))
    }

    fun refreshDistanceFromMarker() = refreshArState()

    fun refreshOrientation() = refreshArState()

    fun setPointsOfInformationEnabled(enabled: Boolean) {
        if (!enabled) {
            popUp.hide(ViewUtils.AnimationMode.ANIMATE)
        }
    }

    fun setPointsOfConfigurationEnabled(enabled: Boolean) {
        refreshConfigRelatedButtons()
    }

    fun displayEffectResult(effectResult: File) {
        effectResultView.setImageBitmap(BitmapFactory.decodeFile(effectResult.absolutePath))
        effectResultView.visibility = View.VISIBLE
    }

    /** True when an effect result was shown. */
    fun removeEffectResult(): Boolean {
        val shown = effectResultView.visibility == View.VISIBLE
        effectResultView.setImageDrawable(null)
        effectResultView.visibility = View.GONE
        return shown
    }

    /** Shows the newest screenshot saved (in the screenshots directory of the app). */
    fun showLastScreenshot() {
        val last = screenshotsDirectory().listFiles()?.maxByOrNull { it.lastModified() } ?: return
        screenshotView.setImageBitmap(BitmapFactory.decodeFile(last.absolutePath))
        screenshotView.alpha = 1f
        screenshotView.visibility = View.VISIBLE
    }

    fun hideScreenshot(mode: ViewUtils.AnimationMode) {
        if (mode == ViewUtils.AnimationMode.INSTANT) {
            screenshotView.visibility = View.GONE
            screenshotView.setImageDrawable(null)
        } else {
            screenshotView.animate().alpha(0f).setDuration(200L).withEndAction {
                screenshotView.visibility = View.GONE
                screenshotView.setImageDrawable(null)
            }.start()
        }
    }

    private fun screenshotsDirectory(): File = File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS))

    // endregion

    /**
     * A transaction on the toolboxes: the left one (menus, recap) or the right one (catalogs,
     * choosers, settings), which covers the whole 3D view when [isFullscreen]; the toolbox slides
     * in from its side.
     */
    fun toolboxTransaction(fm: FragmentManager, isLeft: Boolean, isFullscreen: Boolean = false): FragmentTransaction {
        if (!isLeft) {
            val right = root.findViewById<View>(R.id.visualization_toolbox_right_container)
            val params = right.layoutParams
            params.width = if (isFullscreen) android.view.ViewGroup.LayoutParams.MATCH_PARENT
            else root.resources.getDimensionPixelSize(R.dimen.visualization_toolbox_width)
            right.layoutParams = params
        }
        return fm.beginTransaction().setCustomAnimations(
            if (isLeft) R.anim.slide_in_left_fast else R.anim.slide_in_right_fast,
            if (isLeft) R.anim.slide_out_left_fast else R.anim.slide_out_right_fast
        )
    }

    companion object {
        private const val SCREENSHOTATOR_TAG = "ScreenshotatorFragmentTag"

        /**
         * Opens the step-by-step help of the configurator screen (it is then seen, and shows no
         * more by itself), or closes it when it is shown.
         */
        fun toggleHelp(controller: BaseActivityInterface) {
            val state = Controller.configurator().state()
            if (state.tutorialState == UserContext.UserTutorialState.FIRST_LOAD_FINISHED) {
                Controller.configurator().ui().closeStepByStepHelp()
            } else {
                com.talrerel.osmose.android.util.AppPreferences.resetBoolean("CONFIGURATOR_SCREEN_ID")
                Controller.configurator().ui().startStepByStepHelp()
            }
        }

        fun removeCameraFragment(fm: FragmentManager) {
            val fragment = fm.findFragmentByTag("camera_fragment_tag") ?: return
            fm.beginTransaction().remove(fragment).commitNow()
        }

        /** The recap controller of a recap style. */
        fun recapMode(recapStyle: ConfiguratorUIListener.RecapStyle): ControllerInstanceKey = when (recapStyle) {
            ConfiguratorUIListener.RecapStyle.CART -> ControllerInstanceKey.RECAP_CART
            ConfiguratorUIListener.RecapStyle.ONLY -> ControllerInstanceKey.RECAP_ONLY
            ConfiguratorUIListener.RecapStyle.PROJECT -> ControllerInstanceKey.RECAP_PROJECT
            ConfiguratorUIListener.RecapStyle.SEND -> ControllerInstanceKey.RECAP_SEND
        }

        /** Shows the R&D tools (screenshot generation) over the activity's content. */
        fun showScreenshotatorTools(activity: BaseActivity, fm: FragmentManager) {
            if (fm.findFragmentByTag(SCREENSHOTATOR_TAG) == null) {
                fm.beginTransaction().add(R.id.activity_base_overlay_container, ScreenshotatorFragment.newInstance(), SCREENSHOTATOR_TAG)
                    .commitNow()
            }
        }

        fun hideScreenshotatorTools(activity: BaseActivity, fm: FragmentManager) {
            val fragment = fm.findFragmentByTag(SCREENSHOTATOR_TAG) ?: return
            fm.beginTransaction().remove(fragment).commitNow()
        }

        /** Shows again the photos of the album beside the 3D view. */
        fun updateAlbum(fm: FragmentManager) {
            (fm.findFragmentById(R.id.fragment_visualization_album) as? ToolAlbum)?.updateContent()
        }
    }
}
