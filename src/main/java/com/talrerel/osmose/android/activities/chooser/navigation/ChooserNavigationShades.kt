/*
 * Sets up the shades chooser, where only two settings vary per instance. The springboard flag is
 * read from ModelConfiguration, and the targeted section comes from the fragment's arguments
 * bundle, which newInstance fills in. Sections are off.
 */
package com.talrerel.osmose.android.activities.chooser.navigation

import android.os.Bundle
import android.support.v4.app.Fragment
import com.talrerel.osmose.android.activities.chooser.leaf.ChooserItemsShades
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

class ChooserNavigationShades
  : ChooserNavigationBase(chooserSection) {
  override fun useSections(): Boolean {
    return false
  }

  override fun useSpringboard(): Boolean {
    // The flag is read again on every call, so a change to ModelConfiguration takes effect on the
    // next query.
    return ModelConfiguration.enableShadeSpringboard
  }

  override fun targetedSection(): Int {
    // A missing key gives 0. The !! throws if no arguments were set, so create the fragment
    // through newInstance.
    return arguments!!.getInt(TARGETED_SECTION)
  }

  override fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment {
    return ChooserItemsShades.factory.newInstance(navigationItem)
  }

  override fun chooserContainerId(): Int {
    return R.id.chooser_container_shades
  }

  companion object {
    val chooserSection = BaseController.ControllerInstanceKey.CHOOSER_SHADES
    private const val TARGETED_SECTION = "TargetedSection"

    fun newInstance(targetedSection: Int?): ChooserNavigationShades {
      val arguments = Bundle()
      // Passing null leaves the key out, so newInstance(null) later reads 0 and newInstance(3)
      // reads 3.
      if (targetedSection != null) {
        arguments.putInt(TARGETED_SECTION, targetedSection)
      }
      val result = ChooserNavigationShades()
      result.arguments = arguments
      return result
    }
  }
}
