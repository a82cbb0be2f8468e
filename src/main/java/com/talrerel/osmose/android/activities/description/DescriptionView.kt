/*
 * Builds the furniture description screen's views: init binds a recycler, a top photo and a
 * background photo and readies the pool, free drops them again, and in between detail rows are
 * filled into containers. Detail rows come from MoreInfoViewPool, which keeps a list of inflated
 * DetailsHolder objects for each type and either hands back a pooled one or inflates a new one.
 * Each holder stores itself in its view's tag, so releaseView can return a view to the list for
 * its type. The companion helpers pick a font and decide which of two containers an item goes
 * into.
 */
package com.talrerel.osmose.android.activities.description

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import kotlin.math.min

class DescriptionView : FragmentView() {
    var recycler: RecyclerView? = null
    var topPhoto: TalrerelImageView? = null
    var backgroundPhoto: TalrerelImageView? = null
    /**
     * Its lists and context are filled only by init, so getHolder and releaseView work only
     * between init and free.
     */
    val viewPool: MoreInfoViewPool = MoreInfoViewPool()

    override fun init(parent: View, bundle: Bundle?) {
        recycler = parent.findViewById(R.id.fragment_description_recycler)
        topPhoto = parent.findViewById(R.id.fragment_description_photo)
        backgroundPhoto = parent.findViewById(R.id.fragment_description_background)
        viewPool.context = parent.context;
        // Every type gets an empty list here; getHolder's non-null assertion and releaseHolder's
        // lookup both rely on it.
        for (type in MoreInfoViewPool.DetailsType.values()) {
            viewPool.pooledViews[type] = Lists.newArrayList()
        }
    }

    override fun free() {
        viewPool.context = null;
        // Clearing the map drops all pooled holders, so a later getHolder fails on its non-null
        // assertion until init runs again.
        viewPool.pooledViews.clear()
        recycler = null
        topPhoto = null
        backgroundPhoto = null
    }

    fun viewChanged(position: Int) {
        // Asks the adapter to rebind one row; the recycler and its adapter must both be set, or
        // the assertions throw.
        recycler!!.adapter!!.notifyItemChanged(position)
    }

    fun scrollChanged(scrollY: Int) {
        // the top photo moves up at half the scroll speed and never goes below its origin
        if (topPhoto!!.visibility != View.GONE) {
            // The scroll value is applied as a change since the last call: from 0, scrollY 40
            // gives -20, then scrollY -100 gives min(30, 0) = 0.
            topPhoto!!.translationY =
                min(topPhoto!!.translationY - (scrollY.toFloat() / 2f), 0f)
        }
    }

    fun addDetailWithoutIcon(
        viewGroup: ViewGroup,
        label: String,
        value: Optional<String>,
        isNumeric: Boolean
    ) {
        // The value must be present, since get() on an absent Optional throws; icon 0 leaves the
        // label without a start drawable.
        addDetailWithResIcon(
            viewGroup,
            label,
            0, value.get(),
            isNumeric
        )
    }

    fun addDetailWithResIcon(
        viewGroup: ViewGroup,
        label: String,
        icon: Int,
        value: String?,
        isNumeric: Boolean
    ) {
        // Rows added here always use the BASIC layout, whatever icon is passed.
        val holderFromPool = viewPool.getHolder(viewGroup, MoreInfoViewPool.DetailsType.BASIC)
        holderFromPool.label.text = label
        // The resource id goes to the start side; the other three sides stay empty.
        holderFromPool.label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        setFont(holderFromPool.value, isNumeric)
        holderFromPool.value.text = value
        viewGroup.addView(holderFromPool.itemView)
    }

    class MoreInfoViewPool {
        val pooledViews: HashMap<DetailsType, MutableList<DetailsHolder>> =
            Maps.newHashMap()
        var context: Context? = null

        private fun generateHolder(
            viewGroup: ViewGroup,
            detailsType: DetailsType
        ): DetailsHolder {
            return DetailsHolder(
                LayoutInflater.from(context)
                    .inflate(detailsType.viewId, viewGroup, false),
                detailsType
            )
        }

        private fun releaseHolder(detailsHolder: DetailsHolder) {
            // The lookup needs the type's list to exist, which holds only between init and free.
            pooledViews[detailsHolder.type]!!.add(detailsHolder)
        }

        // reuses a pooled holder of that type, or inflates a new one
        fun getHolder(
            viewGroup: ViewGroup,
            detailsType: DetailsType
        ): DetailsHolder {
            // Takes the oldest pooled holder from the front of the list; a type with no list makes
            // let yield null and the assertion throw.
            return pooledViews[detailsType]?.let { ob ->
                if (ob.isEmpty()) {
                    generateHolder(viewGroup, detailsType)
                } else {
                    ob.removeAt(0)
                }
            }!!
        }

        fun releaseView(view: View) {
            // A view with no tag was never given a holder, so there is nothing to return.
            if (view.tag == null) return
            try {
                releaseHolder(view.tag as DetailsHolder)
            } catch (e: ClassCastException) {
                // views that were not created by this pool are ignored
            }
        }

        enum class DetailsType(val viewId: Int) {
            BASIC(R.layout.fragment_description_details_moreinfo_item_basic),
            /**
             * Shares the BASIC layout; only the holder's setup below differs.
             */
            SYMBOLS(R.layout.fragment_description_details_moreinfo_item_basic),
            TEXT_ICON(R.layout.fragment_description_details_moreinfo_item_text_icon)
        }

        class DetailsHolder(val itemView: View, val type: DetailsType) {
            /**
             * Nullable because a layout may lack the icon view; the TEXT_ICON branch asserts that
             * it is there.
             */
            val icon: TalrerelTextView?
            val label: TalrerelTextView
            val value: TalrerelTextView

            init {
                // Storing the holder in the tag is what lets releaseView recover it from the view
                // alone.
                itemView.tag = this
                icon = itemView.findViewById(R.id.fragment_description_details_moreinfo_icon)
                label = itemView.findViewById(R.id.fragment_description_details_moreinfo_label)
                value = itemView.findViewById(R.id.fragment_description_details_moreinfo_value)
                if (type === DetailsType.SYMBOLS) {
                    this.value.applyIconFont()
                    // The size is set in pixels from the item height dimension, so the symbols are
                    // sized to the row height.
                    this.value.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat()
                    )
                } else if (type === DetailsType.TEXT_ICON) {
                    icon!!.applyIconFont()
                    icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat()
                    )
                }
            }
        }
    }

    companion object {
        fun setFont(textView: TalrerelTextView, isNumeric: Boolean) {
            // Looks up the font name in string resources: the numeric font when isNumeric is true,
            // the general font otherwise.
            textView.setFont(
                textView.resources.getString(
                    if (isNumeric) R.string.font_numeric else R.string.font_general
                )
            )
        }

        fun getButtonContainer(
            detailsView: FurnitureDescriptionAdapter.DetailsView,
            maxOnLine: Int,
            currentItem: Int
        ): ViewGroup = if (currentItem <= maxOnLine) {
            // With maxOnLine 3, item 3 still goes to the first container and item 4 goes to the
            // second.
            detailsView.buttonContainer1
        } else detailsView.buttonContainer2

        fun getMoreInfoContainer(
            detailsMoreInfoView: FurnitureDescriptionAdapter.DetailsMoreInfoView,
            twoColumns: Boolean,
            middle: Int,
            currentItem: Int
        ): ViewGroup = if (!twoColumns || currentItem <= middle) {
            // With one column every item lands in the first container; with two, items up to and
            // including middle go first and the rest go second.
            detailsMoreInfoView.moreinfoContainer
        } else detailsMoreInfoView.moreinfoContainer2
    }
}
