package com.talrerel.osmose.android.util.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A linear layout manager that lays out one extra screen of items beyond the visible ones, so the
 * rows just off screen are ready before they scroll in.
 */
public class LayoutManagerCachingLinear extends LinearLayoutManager {

	public LayoutManagerCachingLinear(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	protected int getExtraLayoutSpace(RecyclerView.State state) {
		return getOrientation() == VERTICAL ? getHeight() : getWidth();
	}
}
