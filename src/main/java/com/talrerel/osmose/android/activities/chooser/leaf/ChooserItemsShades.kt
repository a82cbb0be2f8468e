/*
 * Configures a chooser grid fragment for the shades section. It gives the base class its
 * navigation section, empty text, per-layout column count, photo style, side margins and a
 * resource-driven circular-photo flag. Alpha selection stays off, and the factory stores the
 * navigation item in the fragment arguments.
 */
package com.talrerel.osmose.android.activities.chooser.leaf

import android.os.Bundle
import com.talrerel.osmose.android.activities.chooser.content.ChooserBaseFragment
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Catalog

class ChooserItemsShades : ChooserItems_Base(
    ChooserNavigationShades.chooserSection
) {

    override val emptyMessage: String
        get() {
            return getString(R.string.no_shade)
        }

    override val numberOfColumns: Int
        get() {
            // Reading resources through context!! throws if the fragment is not yet attached.
            val resources = context!!.resources
            val key = if (isMini) {
                R.integer.part_chooser_mini_shades_recyclers_columns
            } else {
                R.integer.part_chooser_shades_recyclers_columns
            }
            return resources.getInteger(key)
        }

    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle {
        return catalog.shadesPhotoStyle()
    }

    /**
     * The pixel offset truncates the dimension to whole pixels to set the content's side margins.
     */
    override fun contentSideMargins(): Int {
        return resources.getDimensionPixelOffset(R.dimen.part_chooser_shade_margins)
    }

    override fun useCircularPhotos(): Boolean {
        // A boolean resource decides circular photos, so a configuration-specific values folder
        // can switch them without code changes.
        return resources.getBoolean(R.bool.display_circular_shade_photos)
    }

    override fun useAlphaSelection(): Boolean {
        return false
    }

    companion object factory {
        /**
         * The navigation item goes into a new Bundle through initArgs, which the framework keeps
         * across fragment re-creation.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsShades {
            val chooserItemsShades = ChooserItemsShades()
            val arguments = Bundle()
            ChooserBaseFragment.initArgs(arguments, navigationItem)
            chooserItemsShades.arguments = arguments
            return chooserItemsShades
        }
    }
}
