/*
 * Configures a chooser grid fragment for the themes section. It gives the base class its
 * navigation section, empty text, column count and photo style, with circular photos and alpha
 * selection both off. Unlike in the sibling chooser fragments, the column count comes from one
 * resource key whatever isMini is.
 */
package com.talrerel.osmose.android.activities.chooser.leaf

import android.os.Bundle
import com.talrerel.osmose.android.activities.chooser.content.ChooserBaseFragment
import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem as ChooserNavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Catalog

class ChooserItemsThemes : ChooserItems_Base(
    ChooserNavigationThemes.chooserSection
) {

    override val emptyMessage: String
        get() {
            return getString(R.string.no_shade)
        }

    override val numberOfColumns: Int
        get() = context!!.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)

    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle {
        return catalog.shadesPhotoStyle()
    }

    override fun useCircularPhotos(): Boolean {
        return false
    }

    override fun useAlphaSelection(): Boolean {
        return false
    }

    companion object factory {
        /**
         * The navigation item is packed into a fresh Bundle through initArgs and set as the
         * arguments, so it survives re-creation by the framework.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsThemes {
            val chooserItemsThemes = ChooserItemsThemes()
            val arguments = Bundle()
            ChooserBaseFragment.initArgs(arguments, navigationItem)
            chooserItemsThemes.arguments = arguments
            return chooserItemsThemes
        }
    }
}
