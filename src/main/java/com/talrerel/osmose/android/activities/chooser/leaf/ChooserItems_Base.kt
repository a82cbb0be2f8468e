/*
 * Builds the item list of a chooser leaf. onCreateViewInternal makes an ItemsAdapter on the UI
 * thread from the chooser controller's configuration and the subclass's style choices, then
 * attaches it to dataRecycler. prepareItems turns sections into adapter items but returns the
 * setItems call as a deferred action, so the caller decides when the list changes. isMini chooses
 * a single horizontal row instead of the grid.
 */
package com.talrerel.osmose.android.activities.chooser.leaf

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.chooser.content.ChooserBaseFragment
import com.talrerel.osmose.android.adapters.chooser.ItemsAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.AbstractItem
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.style.PhotoStyle
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Leaf of a chooser: the items (shades, themes or accessories) of the sections or the category
 * shown, each section under its header. A chosen item goes to the chooser's controller.
 */
abstract class ChooserItems_Base(controllerInstanceKey: BaseController.ControllerInstanceKey) :
    ChooserBaseFragment(controllerInstanceKey) {

    /**
     * Null until onCreateViewInternal runs; prepareItems returns a no-op while it is null.
     */
    private var itemsAdapter: ItemsAdapter? = null

    /**
     * Columns of the grid; not used in the mini layout, which is a single horizontal row.
     */
    protected abstract val numberOfColumns: Int

    protected abstract fun defaultPhotoStyle(catalog: Catalog): PhotoStyle

    protected abstract fun useCircularPhotos(): Boolean

    protected abstract fun useAlphaSelection(): Boolean

    /** The mini layout: one row of small items (the chooser docked beside the 3D view). */
    protected val isMini: Boolean
        get() = resources.getBoolean(R.bool.part_chooser_mini_content)

    override fun adapter(): AbstractAdapter<*>? = itemsAdapter

    override fun onCreateViewInternal() {
        withViewOnUiThread {
            val configuration = chooserController!!.configuration()
            val adapter = ItemsAdapter(this@ChooserItems_Base, configuration, isMini)
            adapter.photoStyle = defaultPhotoStyle(configuration.furniture().catalog())
            adapter.useMiniContent = isMini
            adapter.useCircularContent = useCircularPhotos()
            adapter.useAlphaSelection = useAlphaSelection()
            // The chooser controller joins the adapter's listeners and this fragment its content
            // listeners.
            adapter.listeners.add(chooserController!!)
            adapter.contentListeners.add(this@ChooserItems_Base)
            itemsAdapter = adapter
            dataRecycler.layoutManager = if (isMini) {
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            } else {
                GridLayoutManager(context, numberOfColumns)
            }
            dataRecycler.adapter = adapter
        }
    }

    /**
     * The items of each section (only those of its category when one is given), each section's
     * items linked to the section's header.
     */
    override fun prepareItems(
        sections: List<ChooserSectionData>,
        categories: Map<ChooserSectionData, ChooserCategoryData>
    ): () -> Unit {
        val adapter = itemsAdapter ?: return {}
        val items = ArrayList<AbstractItem<PartChooserItem, out FlexibleViewHolder>>()
        for (section in sections) {
            // One header per section that has one, shared by all its items; sections without a
            // header give Optional.absent, so their items have none.
            val header = if (section.header.isPresent) Optional.of(adapter.newHeader(section.header.get()))
            else Optional.absent()
            val category = categories[section]
            // When no category maps to the section, or its items are null, every item of the
            // section is listed.
            val sectionItems: Collection<PartChooserItem> = category?.items ?: section.allItems
            for (item in sectionItems) {
                items.add(adapter.newItem(item, header))
            }
        }
        // The list is built now but handed to the adapter only when the returned function runs;
        // two sections of 3 and 2 items give 5 items set at once.
        return { adapter.setItems(items) }
    }
}
