/*
 * Configures a chooser grid fragment for the accessories section. It gives the base class its
 * navigation section, empty-state text, column count, photo style and selection flags. The factory
 * puts a navigation item into the fragment arguments before the fragment is used.
 */
package com.talrerel.osmose.android.activities.chooser.leaf

import android.os.Bundle
import com.talrerel.osmose.android.activities.chooser.content.ChooserBaseFragment
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Catalog

class ChooserItemsAccessories : ChooserItems_Base(
    ChooserNavigationAccessories.chooserSection
) {

    override val emptyMessage: String
        get() {
            return getString(R.string.no_accessories)
        }

    override val numberOfColumns: Int
        get() {
            // The !! throws if this is read before the fragment is attached to a context.
            val resources = context!!.resources
            // The mini layout reads its own integer resource, and either resource can vary by
            // device configuration.
            val key = if (isMini) {
                R.integer.part_chooser_mini_accessories_recyclers_columns
            } else {
                R.integer.part_chooser_accessories_recyclers_columns
            }
            return resources.getInteger(key)
        }

    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle {
        return catalog.accessoriesPhotoStyle()
    }

    /**
     * Alpha selection is on only in the mini layout, the same isMini flag that picks the column
     * resource.
     */
    override fun useAlphaSelection(): Boolean {
        return isMini
    }

    override fun useCircularPhotos(): Boolean {
        return false
    }

    companion object factory {
        /**
         * Arguments are set on a fresh instance rather than passed through a constructor, so the
         * framework can restore them when it re-creates the fragment.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsAccessories {
            val chooserItemsAccessories = ChooserItemsAccessories()
            val arguments = Bundle()
            ChooserBaseFragment.initArgs(arguments, navigationItem)
            chooserItemsAccessories.arguments = arguments

            return chooserItemsAccessories
        }
    }
}
