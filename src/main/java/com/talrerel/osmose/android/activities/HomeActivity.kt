/*
 * Home screen activity that shows one HomeFragment and forwards events to the HOME controller. It
 * adds the home controller and two catalog controllers to those the base starts. It highlights the
 * HOME drawer entry on every start, and it logs the screen and requests a failed-document report
 * on every resume. Both the self-menu click and the video player's close callback are routed to
 * HomeController.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.osmose.android.activities.home.HomeFragment
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.Analytics
import com.talrerel.osmose.android.util.DebugUtils
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

class HomeActivity : BaseActivity(),
  VideoPlayer.VideoPlayerListener {
  override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
    val startedControllers = super.startedControllers()
    startedControllers.add(BaseController.ControllerInstanceKey.HOME)
    startedControllers.add(BaseController.ControllerInstanceKey.CATALOG_IN_HOME_PRIMARY)
    startedControllers.add(BaseController.ControllerInstanceKey.CATALOG_IN_HOME_SECONDARY)
    return startedControllers
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The title is left empty; the opened-drawer title comes from the back string, and this is
    // skipped when toolbarManager is null.
    title = ""
    toolbarManager?.setOpenedDrawerTitle(getString(R.string.back))
    // The tag check keeps a fragment restored after recreation instead of adding a second one.
    if (supportFragmentManager.findFragmentByTag("HomeFragmentTag") == null) {
      super.setFragment(HomeFragment(), "HomeFragmentTag")
    }

    if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
      addMenu(R.menu.help)
    }
  }

  override fun onStart() {
    setCurrentNavigationItem(NavigationItem.findByType(NavigationItem.Type.HOME))
    super.onStart()
  }

  override fun onResume() {
    super.onResume()
    Analytics.trackScreen(Analytics.AnalyticsScreen.HOME)
    // Runs on every resume, passing the activity's subscriptions and its onError as the error
    // handler.
    DebugUtils.generateFailedDocumentReport(this.subscriptions, this::onError, this)
  }

  override fun selfMenuItemClicked() {
    // Base handling runs first, then the HOME controller is told.
    super.selfMenuItemClicked()
    (getController(BaseController.ControllerInstanceKey.HOME) as HomeController).selfMenuItemClicked()
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    if (item.itemId == R.id.menu_open_help) {
      openHelp("HOME_SCREEN_CATALOG_ID")
      return true
    }
    return super.onMenuItemClick(item)
  }

  /**
   * VideoPlayerListener callback, forwarded to the HOME controller as a video dismissal.
   */
  override fun onPlayerClosed() {
    (getController(BaseController.ControllerInstanceKey.HOME) as HomeController).onVideoDismissed()
  }

  companion object {
    /**
     * A plain intent with no extras and no task flags, unlike CatalogActivity.newIntent.
     */
    fun newIntent(parent: Activity): Intent {
      return Intent(parent, HomeActivity::class.java)
    }
  }
}
