/*
 * Sets up the themes chooser by overriding ChooserNavigationBase's hooks. Sections and the
 * springboard are both off, and the targeted section is fixed at 0. Each navigation item opens a
 * ChooserItemsThemes fragment in the themes container.
 */
package com.talrerel.osmose.android.activities.chooser.navigation

import android.support.v4.app.Fragment
import com.talrerel.osmose.android.activities.chooser.leaf.ChooserItemsThemes
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem

class ChooserNavigationThemes
  : ChooserNavigationBase(chooserSection) {
  override fun useSections(): Boolean {
    return false
  }

  override fun useSpringboard(): Boolean {
    return false
  }

  override fun targetedSection(): Int {
    return 0
  }

  override fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment {
    return ChooserItemsThemes.factory.newInstance(navigationItem)
  }

  override fun chooserContainerId(): Int {
    return R.id.chooser_container_themes
  }

  companion object {
    /**
     * Kept in the companion object so it can be handed to the superclass constructor in the class
     * header.
     */
    val chooserSection = BaseController.ControllerInstanceKey.CHOOSER_THEMES
  }
}
