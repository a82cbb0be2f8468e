/*
 * Each category keeps one row object, cached by category, so that the selection can find the row
 * again. The fill style is resolved at bind time and can depend on the controller bound at that
 * moment. A click is turned into a navigation step on the bound controller. Space rows share the
 * holder class but skip its content views.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.talrerel.osmose.android.g.chooser.modes.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.applyStyle
import com.talrerel.osmose.android.util.recycler.items.AbstractItem
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.style.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The categories of a chooser's section (shade categories), each with its photo and name, in a
 * grid or, [isHorizontal], in one row. A category picked opens its sub-categories or its items.
 */
class ChooserNavigationCategoryAdapter(fragment: Fragment, private val isHorizontal: Boolean) :
    ChooserNavigationBaseAdapter<ChooserCategoryData>(fragment) {

    /** How the photos fill their views; PARENT_POLICY follows the catalogue's style for shade categories. */
    var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    /**
     * Never returns PARENT_POLICY. For example, FIT_CENTER gives FIT_CENTER. PARENT_POLICY with a
     * bound controller whose catalogue says CENTER_CROP gives CENTER_CROP. PARENT_POLICY with no
     * controller, or with a catalogue that also says PARENT_POLICY, gives FIT_CENTER.
     */
    private fun shownStyle(): PhotoStyle {
        val style = if (photoStyle == PhotoStyle.PARENT_POLICY)
            controller?.configuration()?.furniture()?.catalog()?.shadeCategoriesPhotoStyle() else photoStyle
        return if (style == null || style == PhotoStyle.PARENT_POLICY) PhotoStyle.FIT_CENTER else style
    }

    /**
     * Keyed through ChooserCategoryData's equals and hashCode; entries are never removed here.
     */
    private val items = HashMap<ChooserCategoryData, CategoryItem>()

    /** The row of [category], the same one on each call (the selection finds it again). */
    fun itemFor(category: ChooserCategoryData): AbstractItem<ChooserCategoryData, *> =
        items.getOrPut(category) { CategoryItem(category) }

    /**
     * Not handled (false) when the row has no content or its category has no section. It is also
     * not handled when no controller is bound, as after unbind.
     */
    override fun onItemClickInternal(item: AbstractItem<ChooserCategoryData, *>, position: Int): Boolean {
        val category = item.content() ?: return false
        val section = category.section ?: return false
        val chooser = controller ?: return false
        chooser.data.navigation.navigate(NavigationItem(section, category))
        return true
    }

    inner class CategoryItem(category: ChooserCategoryData) :
        BaseRecyclerItem<ChooserCategoryData, ViewHolder>(category) {

        override fun getLayout(): Int =
            if (isHorizontal) R.layout.item_part_chooser_category_mini else R.layout.item_part_chooser_category

        /**
         * true: category rows always look up their title and photo, which bind relies on through
         * !!.
         */
        override fun createTypedViewHolder(adapter: FlexibleAdapter<*>, view: View): ViewHolder =
            ViewHolder(view, adapter, true)

        override fun bind(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: List<Any>) {
            val category = content()
            holder.title!!.text = category.name
            val photo = holder.photo!!
            val request = getRequestManager(photo.context)
            val style = shownStyle()
            // A category without a photo gets the placeholder, always with CENTER_CROP, whatever
            // the resolved style.
            photo.set(
                if (category.photo.isPresent) {
                    applyStyle(request.load(category.photo.get()).apply(GlideUtils.optionsFor(style)), photo, style)
                } else request.load(R.drawable.placeholder_no_photo).apply(GlideUtils.optionsFor(PhotoStyle.CENTER_CROP))
            )
            // Set on every bind, since a recycled view may still carry another row's selected
            // state.
            holder.itemView.isActivated = isSelected(position)
        }
    }

    /** A blank row of [height] pixels below the list (room for the navigation buttons). */
    inner class SpaceItem(height: Int) : BaseRecyclerItem<ChooserCategoryData, ViewHolder>(false, height) {
        /**
         * false: space rows look up no views, so title and photo stay null.
         */
        override fun createViewHolder(adapter: FlexibleAdapter<*>, view: View): ViewHolder =
            ViewHolder(view, adapter, false)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>, withContent: Boolean) : AbstractViewHolder(view, adapter) {
        val title: TextView? = if (withContent) view.findViewById(R.id.item_part_chooser_category_title) else null
        val photo: TalrerelImageView? = if (withContent) view.findViewById(R.id.item_part_chooser_category_photo) else null
    }
}
