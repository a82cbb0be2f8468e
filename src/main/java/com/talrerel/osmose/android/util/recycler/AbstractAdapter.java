package com.talrerel.osmose.android.util.recycler;

import android.app.Activity;
import com.talrerel.osmose.android.util.recycler.items.AbstractItem;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The app's list adapter over FlexibleAdapter: rows are AbstractItem, and a click on a row comes
 * to onItemClick.
 */
public abstract class AbstractAdapter extends FlexibleAdapter<AbstractItem> {

    /** Told when the list has no content. */
    public interface SelectionListener {
        default void onNoContent() {
        }
    }

    /** Told when the list's empty view should show (true) or hide (false). */
    public interface SelectionListener2 {
        void onEmptyViewVisibilityChanged(boolean visible);
    }

    protected final Activity activity;
    public final List<SelectionListener> contentListeners = new ArrayList<>();
    private final List<SelectionListener2> emptyListeners = new ArrayList<>();

    protected AbstractAdapter(final Activity activity) {
        super(new ArrayList<>());
        this.activity = activity;
        addListener((OnItemClickListener) (view, position) -> {
            final AbstractItem item = getItem(position);
            return item != null && onItemClick(item, position);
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
    public boolean onItemClick(final AbstractItem item, final int position) {
        return true;
    }

    public final void addEmptyListener(final SelectionListener2 listener) {
        emptyListeners.add(listener);
    }

    public final boolean hasContent() {
        return getItemCount() > 0;
    }
}
