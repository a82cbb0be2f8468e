package com.talrerel.osmose.android.util.recycler.viewholders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/** The view holder of the app's rows; a click on the row goes to its adapter's onItemClick. */
public abstract class AbstractViewHolder extends FlexibleViewHolder {

    protected AbstractViewHolder(final View view, final FlexibleAdapter adapter) {
        super(view, adapter);
    }
}
