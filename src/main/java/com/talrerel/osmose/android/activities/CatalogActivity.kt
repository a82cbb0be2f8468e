/*
 * Hosts the catalog screen for one CatalogItem, which travels as a serializable intent extra. The
 * companion object builds that intent. The activity reads the extra both to build the main
 * fragment through FragmentFactory and to choose which drawer entry (search or catalog) is
 * highlighted. It adds the catalog and datasheet controller keys to those the base activity
 * starts. The help menu asks the catalog controller for its current navigation item to pick a help
 * screen key. On a new intent, the stored intent is replaced before the fragment is rebuilt, so
 * both readers see the new item.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.catalog.FragmentFactory
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.Analytics
import com.talrerel.osmose.core.model.objects.server.Furniture

class CatalogActivity : BaseActivity() {
  /**
   * Extends the base list rather than replacing it; onMenuItemClick later fetches the
   * CATALOG_IN_ACTIVITY controller and casts it to CatalogController.
   */
  override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
    val startedControllers = super.startedControllers()
    startedControllers.add(BaseController.ControllerInstanceKey.CATALOG_IN_ACTIVITY)
    startedControllers.add(BaseController.ControllerInstanceKey.DATASHEET_IN_ACTIVITY)
    return startedControllers
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With false, a fragment is only created when none is tagged "CatalogFragmentTag", so a
    // fragment restored after recreation is kept.
    initMainFragment(false)

    if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
      addMenu(R.menu.help)
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Must come before initMainFragment and refreshCurrentActivity, because both read the extra
    // from intent; otherwise they would still see the previous item.
    setIntent(intent)
    initMainFragment(true)
    refreshCurrentActivity()
  }

  override fun onStart() {
    // Runs on every start, so coming back to this activity highlights the drawer entry that
    // matches the item it shows.
    refreshCurrentActivity()
    super.onStart()
  }

  private fun refreshCurrentActivity() {
    // A missing extra gives null, which falls through to the CATALOG entry.
    val catalogItem: CatalogItem? =
      intent.getSerializableExtra(CATALOG_ITEM_KEY) as CatalogItem?
    if (catalogItem != null && catalogItem.type() == CatalogItem.CatalogItemType.SEARCH_RESULTS) {
      setCurrentNavigationItem(NavigationItem.findByType(NavigationItem.Type.SEARCH))
    } else {
      setCurrentNavigationItem(NavigationItem.findByType(NavigationItem.Type.CATALOG))
    }
  }

  override fun onResume() {
    super.onResume()
    Analytics.trackScreen(Analytics.AnalyticsScreen.CATALOG)
  }

  // region Data loading and Controllers
  private fun initMainFragment(forceInit: Boolean) {
    // forceInit replaces an existing tagged fragment; onNewIntent uses it so the new item is
    // shown.
    if (supportFragmentManager.findFragmentByTag("CatalogFragmentTag") == null || forceInit) {
      val controllerKey: BaseController.ControllerInstanceKey =
        BaseController.ControllerInstanceKey.CATALOG_IN_ACTIVITY
      // Cast to a non-null CatalogItem, so this path needs the extra to be present.
      val item: CatalogItem = intent.getSerializableExtra(CATALOG_ITEM_KEY) as CatalogItem
      val fragment: Fragment? =
        FragmentFactory.newInstance(0, controllerKey, item)
      super.setFragment(fragment!!, "CatalogFragmentTag")
    }
  }
  // endregion

  // region Menus
  override fun onMenuItemClick(item: MenuItem): Boolean {
    if (item.itemId == R.id.menu_open_help) {
      // Help screen depends on the item currently shown in the catalog
      var screenKey = "CATALOG_SCREEN_CATEGORY_ID"
      val controller = getController(BaseController.ControllerInstanceKey.CATALOG_IN_ACTIVITY) as CatalogController
      val lastItem = controller.data().navigation.currentItem()
      // Key choice: with no current item the default stays. ALL_CHILDREN, or an item whose
      // category has child items, gives CATALOG_SCREEN_FURNITURES_ID. For any other item, only
      // DATASHEET changes the key, to the visualize or novisualize furniture key according to
      // isDisplayable.
      if (lastItem != null) {
        if (lastItem.type() !== CatalogItem.CatalogItemType.ALL_CHILDREN
          && (!lastItem.category()
            .isPresent() || !lastItem.category().get().hasChildItems())
        ) {
          if (lastItem.type() === CatalogItem.CatalogItemType.DATASHEET) {
            // Guava Optional.get() throws if the datasheet item has no configuration.
            val furniture: Furniture =
              lastItem.configuration().get().furniture()
            screenKey = if ((furniture.isDisplayable())) "FURNITURE_SCREEN_VISUALIZE_ID" else "FURNITURE_SCREEN_NOVISUALIZE_ID"
          }
        } else {
          screenKey = "CATALOG_SCREEN_FURNITURES_ID"
        }
      }
      openHelp(screenKey)
      return true
    }
    // Any other menu item is left to the base activity.
    return super.onMenuItemClick(item)
  }

  // endregion
  companion object {
    /**
     * Extra key shared by newIntent and the two readers, refreshCurrentActivity and
     * initMainFragment.
     */
    private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"

    fun start(parent: Activity, catalogItem: CatalogItem) {
      parent.startActivity(newIntent(parent, catalogItem))
    }

    fun openDatasheet(
      parent: Activity,
      furniture: Furniture,
      origin: Optional<String>
    ) {
      // Wraps the furniture and its optional origin into a datasheet CatalogItem, then launches it
      // through the same path as start.
      val item: CatalogItem = CatalogItem.datasheetItem(furniture, origin)
      start(parent, item)
    }

    fun newIntent(parent: Activity, catalogItem: CatalogItem): Intent {
      val intent = Intent(parent, CatalogActivity::class.java)
      val bundle = Bundle()
      bundle.putSerializable(CATALOG_ITEM_KEY, catalogItem)
      intent.putExtras(bundle)
      LinkActivity.addTaskFlags(parent, intent)
      return intent
    }
  }
}
