package com.talrerel.osmose.android.util.recycler;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the header row above the first visible row drawn at the top of the list while its section
 * scrolls: the header is the nearest row before that position whose view type is
 * {@link #isHeader(int)}. A header row reaching the top pushes the previous one out.
 */
public abstract class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

	/** The view types that take a whole row; set by the builder on attach. */
	final Set<Integer> fullSpanViewTypes = new HashSet<>();

	private RecyclerView.ViewHolder header;
	private int headerPosition = RecyclerView.NO_POSITION;
	private RecyclerView.Adapter observedAdapter;
	private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			headerPosition = RecyclerView.NO_POSITION;
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			headerPosition = RecyclerView.NO_POSITION;
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			headerPosition = RecyclerView.NO_POSITION;
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			headerPosition = RecyclerView.NO_POSITION;
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			headerPosition = RecyclerView.NO_POSITION;
		}
	};

	/** True when rows of this view type are the headers this decoration keeps on top. */
	protected abstract boolean isHeader(int viewType);

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.Adapter adapter = parent.getAdapter();
		if (adapter == null || parent.getChildCount() == 0) {
			return;
		}
		int first = parent.getChildAdapterPosition(parent.getChildAt(0));
		int position = first;
		while (position >= 0 && !isHeader(adapter.getItemViewType(position))) {
			position--;
		}
		if (position < 0) {
			return;
		}
		View view = headerView(parent, adapter, position);
		int offset = 0;
		for (int i = 1; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int childPosition = parent.getChildAdapterPosition(child);
			if (childPosition != RecyclerView.NO_POSITION && isHeader(adapter.getItemViewType(childPosition))) {
				if (child.getTop() < view.getHeight()) {
					offset = child.getTop() - view.getHeight();
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(parent.getPaddingLeft(), offset);
		view.draw(canvas);
		canvas.restore();
	}

	@SuppressWarnings("unchecked")
	private View headerView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
		if (observedAdapter != adapter) {
			if (observedAdapter != null) {
				observedAdapter.unregisterAdapterDataObserver(observer);
			}
			adapter.registerAdapterDataObserver(observer);
			observedAdapter = adapter;
			headerPosition = RecyclerView.NO_POSITION;
		}
		int viewType = adapter.getItemViewType(position);
		if (header == null || header.getItemViewType() != viewType) {
			header = adapter.createViewHolder(parent, viewType);
			headerPosition = RecyclerView.NO_POSITION;
		}
		if (headerPosition != position) {
			adapter.bindViewHolder(header, position);
			headerPosition = position;
		}
		View view = header.itemView;
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}
}
