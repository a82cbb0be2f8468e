package com.talrerel.osmose.android.adapters

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.AbstractItem
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The rows of a datasheet: one row of each kind ([FurnitureDescTabs]) with its own layout and
 * holder, filled by the screen ([Listener.bindHolder]), and blank rows (a spacer over the rows, a
 * margin under them).
 */
class FurnitureDescriptionAdapter(fragment: Fragment, private val listener: Listener) :
    AbstractAdapter<FurnitureDescriptionAdapter.Row>(fragment) {

    /** The screen filling the rows. */
    interface Listener {
        /** Fills [holder] with the content of [item]. */
        fun bindHolder(holder: FlexibleViewHolder, item: Item)

        /** The reviews row asks for all the reviews. */
        fun openReviews()
    }

    /** The one row of each kind, kept so that a kind is found again at its position. */
    private val rows = HashMap<FurnitureDescTabs, Item>()

    /** A row of the datasheet. */
    abstract class Row : AbstractItem<Any, FlexibleViewHolder>()

    /** The row of one kind of the datasheet's content. */
    inner class Item(@JvmField val type: FurnitureDescTabs) : Row() {
        override fun content(): Any = type

        override fun getLayoutRes(): Int = when (type) {
            FurnitureDescTabs.ALBUM -> R.layout.item_description_album
            FurnitureDescTabs.FULL_DESC -> R.layout.item_description_full_desc
            FurnitureDescTabs.DETAILS -> R.layout.item_description_details
            FurnitureDescTabs.DETAILS_MORE -> R.layout.item_description_details_more
            FurnitureDescTabs.COMMENTS -> R.layout.item_description_comments
            FurnitureDescTabs.DIVIDER -> R.layout.item_description_divider
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleViewHolder =
            when (type) {
                FurnitureDescTabs.ALBUM -> AlbumHolder(view, adapter)
                FurnitureDescTabs.FULL_DESC -> CollectionDescriptionView(view, adapter)
                FurnitureDescTabs.DETAILS -> FullDescView(view, adapter)
                FurnitureDescTabs.DETAILS_MORE -> DetailsMoreInfoView(view, adapter)
                FurnitureDescTabs.COMMENTS -> CommentsView(view, adapter).also { holder ->
                    holder.more.setOnClickListener { listener.openReviews() }
                }
                FurnitureDescTabs.DIVIDER -> BlankView(view, adapter)
            }

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            listener.bindHolder(holder, this)
        }
    }

    /** A blank row of [height] pixels. */
    class Space(private val height: Int) : Row() {
        override fun content(): Any? = null

        override fun getLayoutRes(): Int = R.layout.item_spacer

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FlexibleViewHolder =
            BlankView(view, adapter)

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            holder.itemView.layoutParams.height = height
            holder.itemView.requestLayout()
        }
    }

    /** The row of the kind of [row] (the same row each time for a kind). */
    fun itemFor(row: FurnitureDescriptionController.Row): Row = rows.getOrPut(row.type) { Item(row.type) }

    /** A blank row over the datasheet (under its photo). */
    fun spacer(height: Int): Row = Space(height)

    /** A blank row under the datasheet (over the bottom buttons). */
    fun bottomMargin(height: Int): Row = Space(height)

    // The holders of the rows: the views the screen fills.

    class BlankView(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)

    /** A row with the datasheet's buttons, on one or two lines. */
    open class DetailsView(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val buttonContainer1: LinearLayout = view.findViewById(R.id.item_description_buttons1)
        val buttonContainer2: LinearLayout = view.findViewById(R.id.item_description_buttons2)
    }

    /** The name, price and buttons of the furniture. */
    class FullDescView(view: View, adapter: FlexibleAdapter<*>) : DetailsView(view, adapter) {
        val name: TextView = view.findViewById(R.id.item_description_name)
        val indicativePrice: TextView = view.findViewById(R.id.item_description_indicative_price)
        val price: TextView = view.findViewById(R.id.item_description_price)
        val ecoTax: TextView = view.findViewById(R.id.item_description_ecotax)
    }

    /** The description of the furniture and of its collection. */
    class CollectionDescriptionView(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val collectionName: TextView = view.findViewById(R.id.item_description_collection_name)
        val collectionDescription: TextView = view.findViewById(R.id.item_description_collection_description)
        val description: TextView = view.findViewById(R.id.item_description_description)
    }

    /** The sizes and fields of the furniture, on one or two columns. */
    class DetailsMoreInfoView(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val moreinfoContainer: ViewGroup = view.findViewById(R.id.item_description_moreinfo1)
        val moreinfoContainer2: ViewGroup = view.findViewById(R.id.item_description_moreinfo2)
        val middle: View = view.findViewById(R.id.item_description_moreinfo_middle)
    }

    /** The photos of the furniture, in a grid. */
    class AlbumHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val views: RecyclerView = view.findViewById(R.id.item_description_album)
    }

    /** The first reviews, and the way to all of them. */
    class CommentsView(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val title: TextView = view.findViewById(R.id.item_description_comments_title)
        val container: ViewGroup = view.findViewById(R.id.item_description_comments)
        val more: View = view.findViewById(R.id.item_description_comments_more)
    }
}
