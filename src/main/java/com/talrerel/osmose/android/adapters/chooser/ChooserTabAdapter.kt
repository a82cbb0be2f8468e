/*
 * Turns ChooserTab values into recycler list items, fills each item's title, and passes taps to a
 * ChooserTabClickListener. contentItem wraps a tab in a ChooserTabItem. The item supplies its
 * layout and builds either a full or an empty view holder. Binding writes the title only into full
 * holders. A tapped item hands its wrapped tab to the listener.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.support.v4.app.Fragment
import android.view.View
import com.talrerel.osmose.android.f.selection.ChooserTabClickListener
import com.talrerel.osmose.android.home.ChooserTab
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter

class ChooserTabAdapter
/* =========== */
/* CONSTRUCTOR */
/* =========== */
constructor
(
    context : Fragment,
    val listener : ChooserTabClickListener
) : AbstractAdapter<ChooserTabAdapter.ChooserTabItem>( context )
{
    /* ================= */
    /* PUBLIC INTERFACES */
    /* ================= */

    override fun onItemClickInternal( item : ChooserTabItem, position : Int ) : Boolean
    {
        // Forwards the tapped item's wrapped ChooserTab, not its position, so the listener does
        // not depend on list order.
        listener.onChooserTabClicked( item.content() )
        // Returning true reports the click as handled.
        return true
    }

    fun contentItem( chooserTab : ChooserTab ) : ChooserTabItem = ChooserTabItem( chooserTab )

    /* ======= */
    /* ADAPTER */
    /* ======= */

    inner class ChooserTabItem( chooserTab : ChooserTab ) : ItemBasic<ChooserTab, BaseViewHolder>( chooserTab )
    {

        override fun getLayoutResInternal() : Int = R.layout.item_chooser_tab

        override fun createViewHolderInternal( adapter : FlexibleAdapter<*>, itemView : View )
            : BaseViewHolder = ItemViewHolder( itemView, adapter )

        override fun createEmptyViewHolderInternal( adapter : FlexibleAdapter<*>, itemView : View )
            : BaseViewHolder = EmptyViewHolder( itemView, adapter)

        override fun bindViewHolderInternal(
            adapter : FlexibleAdapter<*>,
            holder : BaseViewHolder,
            position : Int,
            payloads : List<*>
        )
        {
            // EmptyViewHolder has no title view, so binding leaves it untouched.
            if( holder is ItemViewHolder )
            {
                val chooserTab = content()
                // The section's location name wins when the section exists and that name is
                // non-null. Otherwise the text comes from the guidance's orNull() result, which
                // can be null.
                holder.title.text = chooserTab.chooserSection?.locationName
                    ?: chooserTab.chooserConfiguration.guidance.orNull()
            }
        }

    }

    /* ============= */
    /* VIEW HOLDERS */
    /* ============= */

    open class BaseViewHolder( itemView : View, adapter : FlexibleAdapter<*> )
        : AbstractViewHolder( itemView, adapter )
    {
        /**
         * Exposes itemView so subclasses can reach it, as ItemViewHolder does when it casts it to
         * its title view.
         */
        val root : View = itemView
    }

    class EmptyViewHolder( itemView : View, adapter : FlexibleAdapter<*> )
        : BaseViewHolder( itemView, adapter )

    class ItemViewHolder( itemView : View, adapter : FlexibleAdapter<*> )
        : BaseViewHolder( itemView, adapter )
    {
        /**
         * The item layout's root view must itself be an TalrerelTextView, otherwise this cast
         * throws.
         */
        val title : TalrerelTextView = root as TalrerelTextView
    }
}
