package com.talrerel.osmose.android.util.recycler;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talrerel.osmose.android.util.recycler.items.AbstractItem;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The app's list adapter over FlexibleAdapter: rows are AbstractItem, and a click on a row comes
 * to onItemClickInternal.
 */
public abstract class AbstractAdapter<T extends AbstractItem> extends FlexibleAdapter<T> {

    /** Told when the list has no content. */
    public interface SelectionListener {
        default void onNoContent() {
        }
    }

    /** Told when the list's data was set (its rows are laid out next). */
    public interface AdapterDataListener extends SelectionListener {
        void onDataReady();
    }

    /** Told when the list's data changed: empty (its empty view shows) or not. */
    public interface SelectionListener2 {
        void adapterDataChanged(boolean empty);
    }

    /** The context of the screen showing the list. */
    protected final Context context;
    public final List<SelectionListener> contentListeners = new ArrayList<>();
    final List<SelectionListener2> emptyListeners = new ArrayList<>();

    protected AbstractAdapter(final Activity activity) {
        this((Context) activity);
    }

    protected AbstractAdapter(final Fragment fragment) {
        this(fragment.getContext());
    }

    private AbstractAdapter(final Context context) {
        super(new ArrayList<>());
        this.context = context;
        addListener((OnItemClickListener) (view, position) -> {
            final T item = getItem(position);
            return item != null && onItemClickInternal(item, position);
        });
        addListener((OnUpdateListener) size -> {
            // Empty: no row with a content (a list holding only its spacers shows its empty view).
            final boolean empty = getDataCount() == 0;
            for (final SelectionListener2 listener : emptyListeners) {
                listener.adapterDataChanged(empty);
            }
            if (itemListener != null) {
                itemListener.adapterDataChanged(empty);
            }
            if (empty) {
                for (final SelectionListener listener : contentListeners) {
                    listener.onNoContent();
                }
            }
            for (final SelectionListener listener : new ArrayList<>(contentListeners)) {
                if (listener instanceof AdapterDataListener) {
                    ((AdapterDataListener) listener).onDataReady();
                }
            }
        });
    }

    /** A click on the row at [position]; true when the click was handled. */
    public boolean onItemClickInternal(final T item, final int position) {
        return true;
    }

    public final void addEmptyListener(final SelectionListener2 listener) {
        emptyListeners.add(listener);
    }

    public final boolean hasContent() {
        return getDataCount() > 0;
    }

    /** Puts the rows in the order of {@code comparator}. */
    public final void sort(final java.util.Comparator<? super T> comparator) {
        final List<T> items = new ArrayList<>(getCurrentItems());
        java.util.Collections.sort(items, comparator);
        updateDataSet(items);
    }

    /* -- Rows (CartItemsAdapter, the bookmarks list) -- */

    /** The screen told when the rows change (empty or not). */
    private SelectionListener2 itemListener;

    public void setItemListener(final SelectionListener2 itemListener) {
        this.itemListener = itemListener;
    }

    /** Shows [items] instead of the current rows. */
    public void setItems(final List<T> items) {
        updateDataSet(new ArrayList<>(items));
    }

    /** The rows shown. */
    public List<T> getItems() {
        return getCurrentItems();
    }

    /**
     * The rows shown, as a copy: every row when [withPlaceholders], else only the rows with a
     * content (no spacer, header or footer).
     */
    public List<T> getItems(final boolean withPlaceholders) {
        final List<T> items = new ArrayList<>(getItemCount());
        for (final T item : getCurrentItems()) {
            if (withPlaceholders || item.content() != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** The number of rows with a content (spacers, headers and footers left out). */
    public int getDataCount() {
        return getItems(false).size();
    }

    /** Binds again the [count] rows from [start]. */
    public void notifyItemsChanged(final int start, final int count) {
        notifyItemRangeChanged(start, count);
    }

    /** Binds every row again. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        onAttach(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        onDetach(recyclerView);
    }

    /** The list shows the rows from now on. */
    public void onAttach(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /** The list no longer shows the rows. */
    public void onDetach(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /** Loads the rows' photos for [context]. */
    public RequestManager getRequestManager(final Context context) {
        return Glide.with(context);
    }

    // region Selection (RecyclerActionMode)

    /** The position of {@code item} in the list, -1 when absent. */
    public final int indexOf(final T item) {
        return getGlobalPositionOf(item);
    }

    /** The positions of the selected rows. */
    public final List<Integer> getSelectedItemsPositions() {
        return getSelectedPositions();
    }

    /** Selects the row at {@code position} and redraws it. */
    public final void select(final int position) {
        addSelection(position);
        notifyItemChanged(position);
    }

    /** Deselects the row at {@code position} and redraws it. */
    public final void deselect(final int position) {
        removeSelection(position);
        notifyItemChanged(position);
    }

    /** 0: no selection, 1: one row at most, 2: several rows (FlexibleAdapter's modes). */
    public final void setSelectionMode(final int mode) {
        setMode(mode);
    }

    /** How many rows can be selected. */
    public final int getSelectableCount() {
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            final T item = getItem(i);
            if (item != null && item.isSelectable()) {
                count++;
            }
        }
        return count;
    }

    /** Selects every row that can be selected. */
    public final void selectGivenOnly() {
        selectAll();
        notifyDataSetChanged();
    }

    // endregion
}
