/*
 * Shows ListItem objects, plus spacer rows built from a height, in a list. A row's layout is
 * picked from its item type and also serves as its view type, so every type without its own layout
 * shares item_list holders. For that reason binding first resets every view of that layout and
 * then shows the views that type needs. A tap on a TalrerelItem opens its url in an ACTION_VIEW
 * activity. A tap on any other row with content goes to each selection listener. Spacer rows,
 * having no content, do nothing when tapped.
 */
package com.talrerel.osmose.android.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrerel.osmose.android.home.items.ButtonItem;
import com.talrerel.osmose.android.home.items.LicenseFileItem;
import com.talrerel.osmose.android.home.items.ListItem;
import com.talrerel.osmose.android.home.items.SwitchItem;
import com.talrerel.osmose.android.home.items.TalrerelItem;
import com.talrerel.osmose.android.home.items.TextValueItem;
import com.talrerel.osmose.android.home.items.TitleItem;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The rows of a list of ListItem (the about screen): titles, text values, buttons, switches,
 * licence files, the powered-by row, separators and spacers. A tap on a row goes to the selection
 * listeners.
 */
public final class ListItemAdapter extends AbstractAdapter<ListItemAdapter.Item> {
    /**
     * Callers add listeners to this list directly. Listeners are called in list order, and each
     * one receives every tap on a content row.
     */
    public final List<com.talrerel.osmose.android.interfaces.selection.SelectionListener> selectionListeners = new ArrayList<>();

    public ListItemAdapter(final Fragment fragment) {
        super(fragment);
    }

    /** A row showing {@code item}. */
    public static Item wrap(final ListItem item) {
        // Wraps the item as a content row whose height stays 0.
        return new Item(item);
    }

    /** A spacer row as high as the screen's header (in pixels). */
    public static Item wrapHeader(final int headerHeight) {
        // Builds a row with no content, drawn with the space layout at the given height.
        return new Item(headerHeight);
    }

    /**
     * Rows are numbered by their callers from 1, leaving gaps: a row goes at its number, or last
     * when the list is shorter.
     */
    @Override
    public boolean addItem(final int position, final Item item) {
        // For example, with 3 rows present, position 7 becomes 3 (appended) and -2 becomes 0
        // (first).
        return super.addItem(Math.min(Math.max(position, 0), getItemCount()), item);
    }

    @Override
    public boolean onItemClickInternal(final Item item, final int position) {
        // A spacer row's content is null, so the instanceof test fails and the null check skips
        // it. FLAG_ACTIVITY_NEW_TASK lets Android start the activity from a context that is not an
        // Activity. True is returned for every row.
        if (item.content() instanceof TalrerelItem) {
            // The powered-by row opens its website.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((TalrerelItem) item.content()).url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (item.content() != null) {
            // Each listener receives the wrapped ListItem, not the Item.
            for (final com.talrerel.osmose.android.interfaces.selection.SelectionListener listener : selectionListeners) {
                listener.onAboutItemSelected(item.content());
            }
        }
        return true;
    }

    /**
     * findViewById returns null for ids missing from the inflated layout, so any of these fields
     * can be null. bindViewHolder checks only the label and stops there when it is absent.
     */
    public static final class Holder extends AbstractViewHolder {
        final TextView label;
        final TextView value;
        final Button button;
        final CompoundButton switchView;

        Holder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            label = view.findViewById(R.id.item_list_label);
            value = view.findViewById(R.id.item_list_value);
            button = view.findViewById(R.id.item_list_button);
            switchView = view.findViewById(R.id.item_list_switch);
        }
    }

    public static final class Item extends BaseRecyclerItem<ListItem, Holder> {
        /**
         * The height matters only for spacer rows. Content rows keep 0.
         */
        private final int height;

        Item(final ListItem item) {
            super(item);
            this.height = 0;
        }

        /**
         * Built without content. getLayoutRes and bindViewHolder test isPlaceholder() to tell this
         * row from a content row.
         */
        Item(final int height) {
            super(false, R.layout.item_list_space);
            this.height = height;
        }

        @Override
        public int getLayoutRes() {
            if (isPlaceholder()) {
                return R.layout.item_list_space;
            }
            // EMPTY and SEPARATOR get layouts of their own. Every other type shares item_list and
            // is told apart when bound.
            switch (content().itemType) {
                case EMPTY:
                    return R.layout.item_list_space;
                case SEPARATOR:
                    return R.layout.item_list_separator;
                default:
                    return R.layout.item_list;
            }
        }

        @Override
        public int getItemViewType() {
            // Using the layout id as the view type lets rows with the same layout reuse each
            // other's holders.
            return getLayoutRes();
        }

        @Override
        public Holder createPlaceholderHolder(final FlexibleAdapter adapter, final View view) {
            return new Holder(view, adapter);
        }

        @Override
        public Holder createContentHolder(final FlexibleAdapter adapter, final View view) {
            return new Holder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final Holder holder, final int position, final List<Object> payloads) {
            if (isPlaceholder()) {
                // Only the height changes; the rest of the layout's params is kept.
                final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = height;
                holder.itemView.setLayoutParams(params);
                return;
            }
            final ListItem item = content();
            // onBind runs on every bind of a content row, before the label check, so empty and
            // separator rows call it too.
            item.onBind();
            // Layouts without the label view stop binding here.
            if (holder.label == null) {
                return;
            }
            // A recycled holder can still carry the previous row's visibility, bold face or switch
            // listener. These resets clear all of that before the type's own views are shown.
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.value.setVisibility(View.GONE);
            holder.button.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);
            holder.switchView.setOnCheckedChangeListener(null);
            switch (item.itemType) {
                case TITLE:
                    holder.label.setText(((TitleItem) item).title);
                    holder.label.setTypeface(null, android.graphics.Typeface.BOLD);
                    break;
                case TEXT_VALUE:
                    holder.label.setText(((TextValueItem) item).label);
                    holder.value.setVisibility(View.VISIBLE);
                    holder.value.setText(((TextValueItem) item).value);
                    break;
                case BUTTON:
                    holder.label.setVisibility(View.GONE);
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(((ButtonItem) item).label);
                    holder.button.setOnClickListener(((ButtonItem) item).listener);
                    break;
                case SWITCH:
                    final SwitchItem switchItem = (SwitchItem) item;
                    holder.label.setText(switchItem.label);
                    holder.switchView.setVisibility(View.VISIBLE);
                    // No switch listener is attached while setChecked runs, because it was removed
                    // above. The item's listener therefore sees only changes made afterwards.
                    holder.switchView.setChecked(switchItem.checked);
                    holder.switchView.setOnCheckedChangeListener(switchItem.listener);
                    break;
                case LICENSE_FILE:
                    holder.label.setText(((LicenseFileItem) item).fileName);
                    break;
                // Shows the name and version side by side. A tap on this row is handled in
                // onItemClickInternal, not here.
                case TALREREL:
                    final TalrerelItem talrerelItem = (TalrerelItem) item;
                    holder.label.setText(talrerelItem.name);
                    holder.value.setVisibility(View.VISIBLE);
                    holder.value.setText(talrerelItem.version);
                    break;
                default:
                    break;
            }
        }
    }
}
