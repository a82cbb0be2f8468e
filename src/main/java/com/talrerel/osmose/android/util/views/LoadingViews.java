package com.talrerel.osmose.android.util.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;

/** The loading indicator of a screen: a spinner with its message, over the screen's content. */
public final class LoadingViews {

    private LoadingViews() {
    }

    /**
     * Puts a loading indicator showing {@code message} over {@code parent} (a view group, usually
     * the screen's root), shown until hidden.
     */
    public static LoadingView create(final View parent, final String message) {
        final ViewGroup group = (ViewGroup) parent;
        final View view = LayoutInflater.from(group.getContext()).inflate(R.layout.utils_loading, group, false);
        ((TextView) view.findViewById(R.id.utils_loading_text)).setText(message);
        group.addView(view);
        return new LoadingView(view);
    }

    /** Same as {@link #create}. */
    public static LoadingView initializeLoadingView(final View parent, final String message) {
        return create(parent, message);
    }

    /** A loading indicator put by {@link #create}. */
    public static final class LoadingView {
        private final View view;

        private LoadingView(final View view) {
            this.view = view;
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        public void hide() {
            view.setVisibility(View.GONE);
        }

        public boolean isShown() {
            return view.getVisibility() == View.VISIBLE;
        }

        /** Same as {@link #update}: the loading of {@code adapter}'s rows starts. */
        public void bindAdapter(final AbstractAdapter<?> adapter) {
            update(adapter);
        }

        /** Same as {@link #update}. */
        public void show(final AbstractAdapter<?> adapter) {
            update(adapter);
        }

        /** Shown while {@code adapter} has no rows yet, hidden once it has. */
        public void update(final AbstractAdapter<?> adapter) {
            if (adapter.hasContent()) {
                hide();
            } else {
                show();
            }
        }
    }
}
