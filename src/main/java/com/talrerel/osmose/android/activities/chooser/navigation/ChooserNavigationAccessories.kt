/*
 * Sets up the accessories chooser by overriding the hooks of ChooserNavigationBase. Sections are
 * on, the springboard is off, and the targeted section is always 0. Each navigation item opens a
 * ChooserItemsAccessories fragment inside the accessories container.
 */
package com.talrerel.osmose.android.activities.chooser.navigation

import android.support.v4.app.Fragment
import com.talrerel.osmose.android.activities.chooser.leaf.ChooserItemsAccessories
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem

class ChooserNavigationAccessories
  : ChooserNavigationBase(chooserSection) {
  override fun useSections(): Boolean {
    return true
  }

  override fun useSpringboard(): Boolean {
    return false
  }

  override fun targetedSection(): Int {
    return 0
  }

  override fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment {
    return ChooserItemsAccessories.factory.newInstance(navigationItem)
  }

  override fun chooserContainerId(): Int {
    return R.id.chooser_container_accessories
  }

  companion object {
    /**
     * This lives in the companion object so the class header can pass it to the superclass
     * constructor before any instance exists.
     */
    val chooserSection = BaseController.ControllerInstanceKey.CHOOSER_ACCESSORIES
  }
}
