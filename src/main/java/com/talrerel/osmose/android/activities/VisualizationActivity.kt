/*
 * Hosts the visualization screen: it hides the system bars, adds the main visualization fragment
 * on a fresh start, and tells the base activity which controllers to start, with some of them
 * depending on model configuration flags. Intents arrive through onStart and onNewIntent, and each
 * one is passed once to the VISUALIZATION controller, which also handles exit. The companion holds
 * a helper that shows or hides the back-to-3D button and re-anchors another view around it.
 */
package com.talrerel.osmose.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.talrerel.osmose.android.activities.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.interfaces.controllers.AppConfiguratorController
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.configurator.ConfiguratorUI
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

class VisualizationActivity : BaseActivity(), AndroidFragmentApplication.Callbacks {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Hides the system UI before the base onCreate runs; onWindowFocusChanged hides it again each
    // time the window regains focus.
    useImmersiveMode()

    super.onCreate(savedInstanceState)
    // The tablet flag is read from resources only while it is still null, so a value that is
    // already set is kept.
    if (isTablet == null) {
      isTablet = resources.getBoolean(R.bool.is_tablet)
    }
    // On phones, the background and padding are removed from the toolbar and drawer views; this is
    // skipped on tablets or when there is no toolbar manager.
    if (!isTablet!! && toolbarManager != null) {
      toolbarManager!!.view.toolbarView.background = null
      toolbarManager!!.view.toolbarView.setPadding(0, 0, 0, 0)
      toolbarManager!!.view.drawerView.background = null
      toolbarManager!!.view.drawerView.setPadding(0, 0, 0, 0)
    }
    // On recreation savedInstanceState is non-null, so the main fragment is not added a second
    // time here.
    if (savedInstanceState == null) {
      setFragment(VisualizationMainFragment(), "MainVisualizationFragmentTag")
    }
    // The window stays awake only when the user preference asks for it.
    if (Controller.preferences().keepScreenOn()) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, and handleIntent skips intents that are already flagged as processed,
    // so restarting with the same intent does nothing.
    handleIntent(intent)
  }

  private fun useImmersiveMode() {
    ViewUtils.hideSystemUi(window.decorView)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      useImmersiveMode()
    }
  }

  /**
   * Appends to the base list. The 16 keys without a condition are always added, and the bookmarks,
   * datasheet and album flags add 1, 2 and 1 more. With all three flags off that makes 16 extra
   * keys; with all on, 20.
   */
  override fun startedControllers(): MutableList<ControllerInstanceKey> {
    val controllerInstanceKeys = super.startedControllers()
    DataLayer.modelConfiguration()
    if (ModelConfiguration.enableConfiguratorBookmarks) {
      controllerInstanceKeys.add(ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION)
    }
    controllerInstanceKeys.add(ControllerInstanceKey.CATALOG_IN_VISUALIZATION)
    controllerInstanceKeys.add(ControllerInstanceKey.COLLECTION_IN_VISUALIZATION)
    DataLayer.modelConfiguration()
    if (ModelConfiguration.enableConfiguratorDatasheet) {
      controllerInstanceKeys.add(ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION)
      controllerInstanceKeys.add(ControllerInstanceKey.DATASHEET_IN_VISUALIZATION)
    }
    if (ModelConfiguration.enableConfiguratorAlbum) {
      controllerInstanceKeys.add(ControllerInstanceKey.ALBUM)
    }
    controllerInstanceKeys.add(ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION)
    controllerInstanceKeys.add(ControllerInstanceKey.DATASHEET_IN_ACTIVITY)
    controllerInstanceKeys.add(ControllerInstanceKey.MULTI_CATALOG_IN_VISUALIZATION)
    controllerInstanceKeys.add(ControllerInstanceKey.PROJECTS_IN_ACTIVITY)
    // The three chooser sections are taken from each navigation class's chooserSection value.
    controllerInstanceKeys.add(ChooserNavigationAccessories.chooserSection)
    controllerInstanceKeys.add(ChooserNavigationShades.chooserSection)
    controllerInstanceKeys.add(ChooserNavigationThemes.chooserSection)
    controllerInstanceKeys.add(ControllerInstanceKey.RECAP_CART)
    controllerInstanceKeys.add(ControllerInstanceKey.RECAP_ONLY)
    controllerInstanceKeys.add(ControllerInstanceKey.RECAP_PROJECT)
    controllerInstanceKeys.add(ControllerInstanceKey.RECAP_SEND)
    controllerInstanceKeys.add(ControllerInstanceKey.SENDER_IN_ACTIVITY)
    controllerInstanceKeys.add(ControllerInstanceKey.SETTINGS_IN_VISUALIZATION)
    controllerInstanceKeys.add(ControllerInstanceKey.VISUALIZATION)
    return controllerInstanceKeys
  }

  public override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handleIntent(intent)
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    // Only the help item is handled here, by opening help for the configurator screen; every other
    // item goes to the base handler.
    if (item.itemId == R.id.menu_open_help) {
      openHelp("CONFIGURATOR_SCREEN_ID")
      return true
    }
    return super.onMenuItemClick(item)
  }

  /**
   * Exit is delegated to the VISUALIZATION controller, and the cast throws if that controller is
   * not an AppConfiguratorController.
   */
  override fun exit() {
    (getController(ControllerInstanceKey.VISUALIZATION) as AppConfiguratorController).exit()
  }

  private fun handleIntent(intent: Intent) {
    // Storing the intent keeps getIntent current, so a later onStart sees the same flagged intent.
    setIntent(intent)
    // The flag lives in the intent's own extras. For example, onNewIntent gets a fresh intent,
    // marks it and forwards it; the following onStart reads the same intent back, finds the flag
    // and skips it.
    if (!intent.getBooleanExtra(PROCESSED_INTENT, false)) {
      intent.putExtra(PROCESSED_INTENT, true)
      (getController(ControllerInstanceKey.VISUALIZATION) as AppConfiguratorController).onNewIntent(intent)
    }
  }

  override fun hideNavigationDrawer(): Boolean = true

  override fun unsubscribeOnDestroy(): Boolean = true


  companion object {
    /**
     * Extra key marking an intent that has already been forwarded to the controller.
     */
    const val PROCESSED_INTENT = "IntentAlreadyProcessed"

    /**
     * Shows or hides the back-to-3D button and places the anchor View above it,
     * or at the bottom of its parent when the button is hidden.
     */
    fun initializeBackTo3dButton(parentView: View,
                                      anchorView: View,
                                      shouldDisplayButton: Boolean
    ): View? {
      val backTo3dButton = parentView.findViewById<View>(R.id.fragment_visualization_toolbox_back_to_3d)
      backTo3dButton.visibility = if (shouldDisplayButton) View.VISIBLE else View.GONE

      // The anchor must sit inside a RelativeLayout, or this cast throws.
      val layoutParams = anchorView.layoutParams as RelativeLayout.LayoutParams
      if (shouldDisplayButton) {
        // The listener is attached only when the button is shown; a tap switches the toolbox mode
        // to NO_TOOLBOX.
        backTo3dButton.setOnClickListener { Controller.configurator().ui().setToolboxMode(ConfiguratorUI.ToolboxMode.NO_TOOLBOX) }
        // Passing 0 removes a rule. Each branch clears the rule the other one sets, so toggling
        // leaves only one anchoring rule in place.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
        layoutParams.addRule(RelativeLayout.ABOVE, backTo3dButton.id)
      } else {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.ABOVE, 0)
      }

      // The caller gets the button only when it is visible, and null otherwise.
      return if (shouldDisplayButton) backTo3dButton else null
    }
  }

}
