/*
 * Drawer list adapter that wraps NavigationItem values in ItemHolder entries and notifies
 * registered DrawerListener objects when an entry is clicked. ItemHolder supplies the row layout,
 * creates TitleHolder view holders and binds the item's icon and title into the holder's TextView.
 * Click handling casts the clicked item to ItemHolder, hands its NavigationItem to every listener,
 * then defers to the base adapter.
 */
package com.talrerel.osmose.android.drawer.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.talrerel.osmose.android.drawer.model.NavigationItem;
import com.talrerel.osmose.android.f.selection.DrawerListener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.android.util.recycler.items.AbstractItem;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DrawerListAdapter extends AbstractAdapter
{
    /**
     * Kept in a HashSet, so adding the same listener twice registers it once and the notification
     * order is not defined.
     */
    private final Set<DrawerListener> listeners = new HashSet<>();

    public DrawerListAdapter(Activity activity)
    {
        super(activity);
    }

    public static ItemHolder create(NavigationItem item)
    {
        return new ItemHolder(item);
    }

    /**
     * Builds an unselected holder that carries only a view type and no NavigationItem content.
     */
    public static ItemHolder createForType(int type)
    {
        return new ItemHolder(false, type);
    }

    @Override
    public final boolean onItemClickInternal(AbstractItem item, int position)
    {
        // The cast assumes every item in this adapter is an ItemHolder; any other AbstractItem
        // fails with ClassCastException. Listeners run before the base class handling, and the
        // base result is what gets returned.
        ItemHolder itemHolder = (ItemHolder) item;
        for (DrawerListener listener : listeners)
        {
            listener.onNavigationItemSelected(itemHolder.content());
        }

        return super.onItemClickInternal(itemHolder, position);
    }

    public final void addListener(DrawerListener listener)
    {
        listeners.add(listener);
    }

    public static final class TitleHolder extends AbstractViewHolder
    {
        /**
         * Left null when the holder is built as a placeholder.
         */
        private TextView titleView;

        public TitleHolder(View view, FlexibleAdapter adapter, boolean placeholder)
        {
            super(view, adapter);
            // Placeholder holders skip the lookup, so only content holders get a titleView.
            if (placeholder) return;
            titleView = (TextView) view.findViewById(R.id.item_drawer_title);
        }
    }

    public static final class ItemHolder extends BaseRecyclerItem<NavigationItem, FlexibleViewHolder>
    {
        private ItemHolder(NavigationItem content)
        {
            super(content);
        }

        private ItemHolder(boolean selected, int itemViewType)
        {
            super(selected, itemViewType);
        }

        @Override
        public final FlexibleViewHolder createPlaceholderHolder(FlexibleAdapter adapter, View view)
        {
            return new TitleHolder(view, adapter, true);

        }

        @Override
        public final FlexibleViewHolder createContentHolder(FlexibleAdapter adapter, View view)
        {
            return new TitleHolder(view, adapter, false);
        }

        @Override
        public final int getLayoutRes()
        {
            return R.layout.item_drawer_list;
        }

        @Override
        public final void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads)
        {
            TitleHolder barsHolder = (TitleHolder) holder;
            // Puts the icon to the left of the text and clears the other three sides, where 0
            // means no drawable. The cast assumes the holder came from createContentHolder.
            barsHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(content().iconRes, 0, 0, 0);
            barsHolder.titleView.setText(content().titleRes);
            // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without a
            // second density scaling.
            barsHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, barsHolder.titleView.getResources().getDimension(R.dimen.text_medium));
        }
    }
}
