/*
 * A shade-category chooser bound to the shades navigation section, whose empty message is the
 * no_shade string resource.
 */
package com.talrerel.osmose.android.activities.choosers.categories.shades

import com.talrerel.osmose.android.activities.chooser.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.medley.R

class ChooserCategoryShades : ChooserCategories_Base(ChooserNavigationShades.chooserSection) {

    override val emptyMessage: String
        get() = getString(R.string.no_shade)

    companion object

}
