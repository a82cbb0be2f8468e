/*
 * Configures a RecyclerView through chained calls. A static factory picks a layout manager and
 * stores the view and adapter, and setters collect the span count, full-span view types, header
 * decorations, padding, an empty view and a content listener. attach() applies all of this and
 * installs the adapter, so it must come after every setter: the span lookup and the decorations'
 * full-span types are read only then. release() removes the listeners, detaches the adapter, takes
 * the view out of its parent and nulls the builder's fields.
 */
package com.talrerel.osmose.android.util.recycler;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Sets;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.AnimatorManager;
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder;
import com.talrerel.osmose.android.util.ViewUtils.AnimationSpeed;
import com.talrerel.osmose.android.util.ViewUtils.AnimationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RecyclerBuilder {
	public AbstractAdapter.SelectionListener contentListener;
	
	public View emptyView;

	private AbstractAdapter adapter;

	private RecyclerView.LayoutManager layoutManager;

	private AbstractAdapter.SelectionListener2 selectionListener;
	/**
	 * Layout ids compared directly with the adapter's view types; matching rows take a whole grid
	 * row, and attach() copies the set into each header decoration.
	 */
	private Set<Integer> fullSpanViewTypes = Sets.newHashSet(
		R.layout.utils_list_header,
		R.layout.utils_list_footer,
		R.layout.utils_list_footer_text,
		R.layout.utils_list_footer_button
	);
	private List<StickyHeaderDecoration> itemDecorations = new ArrayList<>();
	private RecyclerView recyclerView;
	/**
	 * Chooses in attach() between NoChangeItemAnimator and no item animator.
	 */
	private boolean animated = true;

	/**
	 @return a builder for a grid
	 */
	public static RecyclerBuilder forGrid(RecyclerView recyclerView, AbstractAdapter adapter, int orientation) {
		// The grid starts with one span, so setSpanCount must raise it before attach() for the
		// full-span lookup to be installed. Unlike the linear factories, the manager reaches the
		// view only in attach().
		return createWithGrid(new GridLayoutManager(recyclerView.getContext(), 1, orientation, false), recyclerView, adapter);
	}

	public static RecyclerBuilder forLinear(RecyclerView recyclerView, AbstractAdapter adapter, int orientation) {
		return createWithLinear(new LinearLayoutManager(recyclerView.getContext(), orientation, false), recyclerView, adapter);
	}

	/**
	 @return a builder for a vertical linear layout
	 */
	public static RecyclerBuilder forVertical(RecyclerView recyclerView, AbstractAdapter adapter) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
		// The manager recycles its children when the RecyclerView detaches from the window.
		layoutManager.setRecycleChildrenOnDetach(true);
		return createWithLinear(layoutManager, recyclerView, adapter);
	}

	/**
	 @return a builder for a vertical linear layout
	 */
	public static RecyclerBuilder forCachingLinear(RecyclerView recyclerView, AbstractAdapter adapter) {
		return createWithLinear(new LayoutManagerCachingLinear(recyclerView.getContext(), RecyclerView.VERTICAL, false), recyclerView, adapter);

	}

	private static RecyclerBuilder createWithLinear(
		LinearLayoutManager layoutManager,
		RecyclerView recyclerView,
		AbstractAdapter adapter
	) {

		RecyclerBuilder builder = new RecyclerBuilder();
		builder.recyclerView = recyclerView;
		builder.adapter = adapter;
		builder.layoutManager = layoutManager;
		// Linear managers go on the view at once, and attach() sets the same manager again.
		builder.recyclerView.setLayoutManager(builder.layoutManager);

		return builder;
	}

	private static RecyclerBuilder createWithGrid(GridLayoutManager layoutManager, RecyclerView recyclerView, AbstractAdapter adapter) {

		RecyclerBuilder builder = new RecyclerBuilder();
		builder.recyclerView = recyclerView;
		builder.adapter = adapter;
		builder.layoutManager = layoutManager;
		return builder;
	}

	/**
	 If this is a grid layout manager, change its number of items
	 per row. If not, logs an error.
	 @param spanCount a count
	 @return the builder
	 */
	public RecyclerBuilder setSpanCount(int spanCount) {
		try {
			((GridLayoutManager) layoutManager).setSpanCount(spanCount);
		} catch (ClassCastException ex) {
			Log.e("RecyclerUtils", "Cannot set span count on this layout manager");
		}
		return this;
	}

	/**
	 Add some view types to the full span view types.
	 Views with those types will not be grouped on the grid,
	 but will use a full line instead.
	 @param viewTypes some view types
	 @return the builder
	 */
	public RecyclerBuilder addFullSpanViewTypes(int... viewTypes) {
		for (int viewType : viewTypes) {
			fullSpanViewTypes.add(viewType);
		}

		return this;
	}

	/**
	 Adds a sticky decoration, which can be stacked
	 @param headerLayout a layout id for the header item
	 @return the builder
	 */
	public RecyclerBuilder addHeaderDecoration(int headerLayout) {
		itemDecorations.add(new HeaderViewType(headerLayout));
		return this;
	}

	/**
	 @return the builder
	 */
	public RecyclerBuilder setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		return this;
	}

	/**
	 @return the builder
	 */
	public RecyclerBuilder setContentListener(AbstractAdapter.SelectionListener contentListener) {
		this.contentListener = contentListener;
		return this;
	}

	/** Pads the list by {@code padding} pixels on each side, its rows scrolling through the padding. */
	public RecyclerBuilder withPadding(int padding) {
		recyclerView.setPadding(padding, padding, padding, padding);
		recyclerView.setClipToPadding(false);
		return this;
	}

	public RecyclerBuilder withoutAnimations() {
		this.animated = false;
		return this;
	}

	/**
	 Does the attaching with the previously passed data
	 */
	public void attach() {

		if (layoutManager instanceof GridLayoutManager) {
			// With one span every item already fills its row, so no lookup is needed. With span 3,
			// a header position returns 3 and fills the row, and other items return 1 and share
			// it.
			if (((GridLayoutManager) layoutManager).getSpanCount() > 1) {
				((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						// The lookup outlives release(), which nulls these fields, so it falls
						// back to one span.
						if (adapter == null || layoutManager == null) {
							return 1;
						}
						if (fullSpanViewTypes.contains(adapter.getItemViewType(position))) {
							return ((GridLayoutManager) layoutManager).getSpanCount();
						} else {
							return 1;
						}
					}
				});

			}
		}

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setFocusableInTouchMode(true);

		if (animated) {
			// With change animations off, a changed item is rebound in place without a cross-fade.
			recyclerView.setItemAnimator(new NoChangeItemAnimator());
		} else {
			recyclerView.setItemAnimator(null);
		}

		for (StickyHeaderDecoration decoration : itemDecorations) {
			// Types added after attach() never reach decorations already attached.
			decoration.fullSpanViewTypes.addAll(fullSpanViewTypes);
			recyclerView.addItemDecoration(decoration);
		}
		if (emptyView != null) {
			// Local copies are captured by the listener, so it does not read fields that release()
			// sets to null.
			final View emptyView = this.emptyView;
			final View recycler = this.recyclerView;

			// The empty view starts hidden instantly, and only the adapter's empty-listener calls
			// bring it in.
			AnimationBuilder hideBuilder = AnimationBuilder.of(emptyView, AnimationType.FADE_OUT);
			hideBuilder.speed = AnimationSpeed.INSTANT;
			hideBuilder.start();
			selectionListener = visible -> {
				transitionViews(emptyView, recycler, visible);
			};
			adapter.addEmptyListener(selectionListener);
		}

		if (contentListener != null) {
			adapter.contentListeners.add(contentListener);
			// The adapter may already be empty at attach time, so the listener is told at once
			// rather than waiting for a change.
			if (!adapter.hasContent()) {
				contentListener.onNoContent();
			}
		}

		// Passing false asks the RecyclerView not to remove and recycle its current views before
		// taking the adapter.
		recyclerView.swapAdapter(adapter, false);
	}

	/**
	 Fades the empty view in or out, and the recycler the other way.
	 */
	private static void transitionViews(View emptyView, View recycler, boolean show) {
		AnimationType inType = AnimationType.FADE_IN;
		AnimationType outType = AnimationType.FADE_OUT;

		AnimationBuilder emptyBuilder = AnimationBuilder.of(emptyView, show ? inType : outType);
		// Hiding cancels any running animation on the empty view and is instant, so a fade-in
		// still in progress cannot leave it visible. Showing fades at the default speed.
		if (!show) {
			AnimatorManager.cancelAnimations(emptyView);
			emptyBuilder.speed = AnimationSpeed.INSTANT;
		}
		emptyBuilder.start();
		// The recycler always fades opposite to the empty view: show true fades it out, and show
		// false fades it in.
		AnimationBuilder recyclerBuilder = AnimationBuilder.of(recycler, show ? outType : inType);
		recyclerBuilder.invisibleAtEnd = true;
		recyclerBuilder.start();
	}

	public void release() {
		// Listener removal needs the adapter, so it runs before the adapter field is cleared. If
		// attach() never set selectionListener, null is removed.
		adapter.emptyListeners.remove(selectionListener);
		this.selectionListener = null;
		adapter.contentListeners.remove(contentListener);
		this.contentListener = null;
		if (recyclerView != null) {
			try {
				adapter.onDetachedFromRecyclerView(recyclerView);
				final ViewGroup recyclerParent = (ViewGroup) recyclerView.getParent();
				if (recyclerParent != null) {
					recyclerParent.removeView(recyclerView);
				}
			} catch (NullPointerException e) {
			}
		}
		// Once cleared, attach() and the setters that use these fields no longer work on this
		// builder.
		fullSpanViewTypes = null;
		this.recyclerView = null;
		adapter = null;
		layoutManager = null;
		itemDecorations.clear();
		itemDecorations = null;
		emptyView = null;
	}

	/**
	 * Built only in attach(), through its private constructor.
	 */
	final static class NoChangeItemAnimator extends DefaultItemAnimator {
		private NoChangeItemAnimator() {
			setSupportsChangeAnimations(false);
		}
	}
}
