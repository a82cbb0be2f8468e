package com.talrerel.osmose.android.util.recycler;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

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

    /** Told when the list's empty view should show (true) or hide (false). */
    public interface SelectionListener2 {
        void onEmptyViewVisibilityChanged(boolean visible);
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
            for (final SelectionListener2 listener : emptyListeners) {
                listener.onEmptyViewVisibilityChanged(size == 0);
            }
            if (size == 0) {
                for (final SelectionListener listener : contentListeners) {
                    listener.onNoContent();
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
        return getItemCount() > 0;
    }

    /* -- Rows (CartItemsAdapter, the bookmarks list) -- */

    /** The screen told of what the user does on the rows; subclasses forward the rows' events to it. */
    protected Object itemListener;

    public void setItemListener(final Object itemListener) {
        this.itemListener = itemListener;
    }

    /** Shows [items] instead of the current rows. */
    public void setItems(final List<T> items) {
        updateDataSet(items);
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

    /** Loads the rows' photos for [context]. */
    public RequestManager getRequestManager(final Context context) {
        return Glide.with(context);
    }

    /* -- Selection (RecyclerActionMode) -- */

    /** Selection modes, as RecyclerActionMode numbers them: 0 none, 1 single, 2 multiple (FlexibleAdapter's Mode). */
    public void setSelectionMode(final int mode) {
        setMode(mode);
    }

    /** The positions of the selected rows, in increasing order. */
    public List<Integer> getSelectedItemsPositions() {
        return getSelectedPositions();
    }

    /** The position of [item], or -1 when it is not shown. */
    public int indexOf(final T item) {
        return getGlobalPositionOf(item);
    }

    /** Toggles the selection of the row at [position] (a click in a selection mode). */
    public void deselect(final int position) {
        toggleSelection(position);
    }

    /** Shows the row at [position] in its current selection state. */
    public void select(final int position) {
        notifyItemChanged(position);
    }

    /** The number of rows that can be selected. */
    public int getSelectableCount() {
        int count = 0;
        for (int position = 0; position < getItemCount(); position++) {
            if (isSelectable(position)) {
                count++;
            }
        }
        return count;
    }

    /** Selects every selectable row (of the given view types only, when some are given). */
    public void selectGivenOnly(final Integer... viewTypes) {
        selectAll(viewTypes);
    }
}
