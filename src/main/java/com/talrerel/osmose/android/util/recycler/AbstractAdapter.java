package com.talrerel.osmose.android.util.recycler;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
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
}
