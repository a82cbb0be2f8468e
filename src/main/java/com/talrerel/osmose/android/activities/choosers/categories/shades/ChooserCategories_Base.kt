/*
 * Lists the sub-categories of a section's shade categories in a navigation adapter, and mirrors
 * the current part selection as multiple selection in that list. onCreate builds the action mode
 * over the adapter, so it must run before refreshPartSelection. prepareItems builds the item list
 * at once, but returns an action that does the rest later. When that action runs with a view, it
 * adds the footer space, sets the photo style and shows the items on the UI thread.
 */
package com.talrerel.osmose.android.activities.choosers.categories.shades

import android.os.Bundle
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.tree.ChooserContentTree_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserNavigationCategoryAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.items.AbstractItem as BaseItem
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ChooserCategories_Base(
        controllerInstanceKey: BaseController.ControllerInstanceKey
) : ChooserContentTree_Base<ChooserNavigationCategoryAdapter>(controllerInstanceKey) {

    /**
     * Holds the multi-selection state. It is null until onCreate, and refreshPartSelection
     * dereferences it with !!.
     */
    private var mActionMode: RecyclerActionMode<BaseItem<ChooserCategoryData, out FlexibleViewHolder>>? = null

    override fun createAdapter(
            configuration: Configuration,
            isHorizontal: Boolean
    ): ChooserNavigationCategoryAdapter =
            ChooserNavigationCategoryAdapter(this, isHorizontal)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter must already exist once super.onCreate returns, or the !! throws.
        mActionMode = RecyclerActionMode(mAdapter!!, RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION)
    }

    // Without a view, the prepared action does nothing
    override fun prepareItems(
            sections: List<ChooserSectionData>,
            categories: Map<ChooserSectionData, ChooserCategoryData>
    ): () -> Unit = withViewOrElse({ { } }) {
        val list =
                Lists.newArrayList<BaseItem<ChooserCategoryData, *>>()
        if (categories.isNotEmpty()) {
            // Only the sub-categories become items, flattened in map order. Categories with 3 and
            // 2 sub-categories give 5 items, and no item is made for the categories themselves.
            for (chooserCategoryData in categories.values) {
                for (chooserFamilyData in chooserCategoryData.subCategories) {
                    list.add(mAdapter!!.itemFor(chooserFamilyData))
                }
            }
        }
        return@withViewOrElse {
            withViewOnUiThread {
                // An empty list gets no spacer, so a result with no sub-categories stays empty.
                if (bottomSpaceUsesFooter && list.isNotEmpty()) {
                    list.add(
                            mAdapter!!.SpaceItem(
                                    bottomSpace
                            )
                    )
                }
                if (categories.isNotEmpty()) {
                    // The first category's shade category sets the photo style, else the catalog's one is used
                    mAdapter!!.photoStyle = categories.values.first().let { category ->
                        val configuration = chooserController!!.configuration()
                        if (category.shadeCategory != null) {
                            category.shadeCategory!!.photoStyle(false)
                        } else {
                            configuration.furniture().catalog().shadeCategoriesPhotoStyle()
                        }
                    }
                }
                mAdapter!!.showItems(list)
            }
        }

    }

    override fun refreshPartSelection(items: MutableList<out PartChooserItem>) {
        withViewOnUiThread {
            // Posting queues the selection work on the recycler's message queue instead of running
            // it inline.
            dataRecycler.post(Runnable {
                // Clearing first means only categories derived from the given items stay selected.
                // Without a section, the selection simply ends up empty.
                mActionMode!!.closeActionMode()
                if (navigationItem.section.isPresent) {
                    val configuratorHelper = Controller.configurator().helper()
                    val selectedItems = Optional.of<MutableList<out PartChooserItem>>(items)
                    // The helper maps the selected parts to shade categories of this section, and
                    // each one is selected through its adapter item.
                    for (category in configuratorHelper.selectedShadeCategories(selectedItems, navigationItem.section.get())) {
                        mActionMode!!.selectItem(mAdapter!!.itemFor(category))
                    }
                }
            })
        }
    }
}
