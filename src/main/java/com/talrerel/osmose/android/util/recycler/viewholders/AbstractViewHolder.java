package com.talrerel.osmose.android.util.recycler.viewholders;

import android.view.View;

import com.talrerel.osmose.android.util.ViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/** The view holder of the app's rows; a click on the row goes to its adapter's onItemClick. */
public abstract class AbstractViewHolder extends FlexibleViewHolder {

    /** The row's view. */
    public final View rootView;

    protected AbstractViewHolder(final View view, final FlexibleAdapter adapter) {
        super(view, adapter);
        this.rootView = view;
    }

    /** A holder of a header row when {@code stickyHeader} (see FlexibleViewHolder). */
    protected AbstractViewHolder(final View view, final FlexibleAdapter adapter, final boolean stickyHeader) {
        super(view, adapter, stickyHeader);
        this.rootView = view;
    }

    /** The part of the row shown only while the row is expanded; null for rows that don't expand. */
    protected View expandLayout;

    /** The row's position in its adapter. */
    public int getItemPosition() {
        return getFlexibleAdapterPosition();
    }

    /** Flips the expanded (selected) state of the row at [position]; returns the new state. */
    public boolean toggleSelected(final int position) {
        return false;
    }

    /** Shows the row's expanded part. */
    public void expand(final ViewUtils.AnimationMode mode) {
        if (expandLayout != null) {
            expandLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the row's expanded part. */
    public void collapse(final ViewUtils.AnimationMode mode) {
        if (expandLayout != null) {
            expandLayout.setVisibility(View.GONE);
        }
    }

    /** A click on a row that expands flips its state; the adapter then hears of the click. */
    @Override
    public void onClick(final View view) {
        if (expandLayout != null) {
            if (toggleSelected(getItemPosition())) {
                expand(ViewUtils.AnimationMode.ANIMATE);
            } else {
                collapse(ViewUtils.AnimationMode.ANIMATE);
            }
        }
        super.onClick(view);
    }
}
