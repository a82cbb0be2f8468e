/*
 * Lays out a catalog screen with three tab buttons and a fragment area, and chooses at bind time
 * whether the buttons sit above or below the content. bindViews must run before any lateinit view
 * field is read. It fills the tab-to-button map, finds the containers and dividers, then adds
 * RelativeLayout rules to their current layout params. free empties the map.
 */
package com.talrerel.osmose.android.activities.catalog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton

class MultiCatalogView(root: View) : FragmentViewContent(root) {

    lateinit var fragmentContainer: View
    lateinit var bottomDivider: View
    /**
     * Keyed by tab so a caller can reach a button from a MultiCatalogTab. It is filled in
     * bindViews and emptied in free, so a lookup outside that window finds nothing.
     */
    val buttons: HashMap<MultiCatalogTab, TalrerelButton> = hashMapOf()
    lateinit var buttonsDivider: View
    lateinit var buttonsContainer: LinearLayout

    override fun bindViews(savedState: Bundle?) {
        with(buttons) {
            put(MultiCatalogTab.BOOKMARKS, root.findViewById(R.id.multi_catalog_bookmarks_button))
            put(MultiCatalogTab.CATALOG, root.findViewById(R.id.multi_catalog_main_button))
            put(MultiCatalogTab.COLLECTION, root.findViewById(R.id.multi_catalog_collection_button))
        }

        fragmentContainer = root.findViewById(R.id.multi_catalog_container)
        buttonsDivider = root.findViewById(R.id.multi_catalog_divider)
        bottomDivider = root.findViewById(R.id.multi_catalog_divider_bottom)
        buttonsContainer = root.findViewById(R.id.multi_catalog_buttons)

        // Each cast below assumes the view's parent is a RelativeLayout; any other parent throws
        // ClassCastException. addRule sets only the named verb, so other rules already on the same
        // params stay in place.
        if (resources.getBoolean(R.bool.enable_configurator_catalog_top_navigation)) {
            // Buttons on top, fragment content below them
            (buttonsDivider.layoutParams as RelativeLayout.LayoutParams).apply {
                // The top order is a chain: the divider is pinned to the parent top, the buttons
                // go below it, the bottom divider below the buttons and the fragment below that.
                // Each BELOW rule uses the id of the previous link.
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            (buttonsContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.BELOW, buttonsDivider.id)
            }
            (bottomDivider.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.BELOW, buttonsContainer.id)
            }
            (fragmentContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.BELOW, bottomDivider.id)
            }
        } else {
            // Fragment content on top, buttons stacked below it
            (fragmentContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                // The bottom order chains upward instead. The fragment spans from the parent top
                // down to the divider, which sits above the buttons, which sit above the bottom
                // divider.
                addRule(RelativeLayout.ABOVE, buttonsDivider.id)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            (buttonsDivider.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.ABOVE, buttonsContainer.id)
            }
            (buttonsContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.ABOVE, bottomDivider.id)
            }
        }
    }

    override fun free() {
        // Drops only the button references; the other view fields keep their values.
        buttons.clear()
    }
}
