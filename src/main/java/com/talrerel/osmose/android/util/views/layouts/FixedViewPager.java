/*
 * A ViewPager that can page vertically, auto-advances on a timer while it is shown, and drives an
 * ArrowNavigator's icons. Page selections, whether by touch, arrow clicks or the timer, reach
 * PageSelectionListener, which records currentPage and updates the arrows. A Timer exists only
 * while the pager is visible, and the auto-scroll task runs on it only when looping is enabled. An
 * adapter observer turns paging off unless the pages fill the pager's width, and currentPage is
 * saved, restored and re-applied through syncCurrentPage.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.popup.ArrowNavigator;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FixedViewPager extends ViewPager
	implements ArrowNavigator.ArrowListener
	{

	/**
	 * Keeps currentPage in step with the pager and animates the arrows for each newly selected
	 * page.
	 */
	final class PageSelectionListener
		extends ViewPager.SimpleOnPageChangeListener
		{
		private PageSelectionListener()
			{
			}

		@Override
		public final void onPageSelected( final int position )
			{
			FixedViewPager.this.currentPage = position;
			FixedViewPager.this.applyArrowState( position, ViewUtils.AnimationMode.ANIMATE );
			}
		}


	private ArrowNavigator albumArrows;

	/**
	 * The timer task runs on the Timer's own thread, so it posts this to the view's thread; the
	 * isShown check skips the advance while the pager is off screen.
	 */
	private final Runnable advanceRunnable = () -> FixedViewPager.this.advanceIfShown();

	/**
	 * The page to show or last selected; syncCurrentPage applies it once an adapter has pages.
	 */
	public int currentPage;
	private boolean vertical;
	private boolean pagingEnabled;
	private boolean loopEnabled;
	private boolean autoScrolling;
	private boolean timerRunning;
	private boolean arrowsEnabled = true;
	private Timer timer;

	private TimerTask autoScrollTask;

	private final FixedScroller scroller = new FixedScroller( this.getContext(), new DecelerateInterpolator() );

	private final DataSetObserver adapterObserver = new DataSetObserver()
		{
			private PagerAdapter adapter;


			// Paging is only enabled when the pages together fill at least
			// the whole width of the pager
			@Override
			public final void onChanged()
				{
				super.onChanged();
				// Only the first page's width is used. For example, a page width of 0.4 with 2
				// pages gives 0.8, so paging is off; with 3 pages it gives 1.2, so paging is on. A
				// null or empty adapter also turns paging off.
				FixedViewPager.this.pagingEnabled = ( ( this.adapter = FixedViewPager.this.getAdapter() ) != null &&
					this.adapter.getCount() != 0 && this.adapter.getPageWidth( 0 ) * this.adapter.getCount() >= 1 );
				}
		};
	public FixedViewPager(final Context context)
		{
		super( context );
		this.initialize();
		}

	public FixedViewPager(final Context context, final AttributeSet set)
		{
		super( context, set );
		this.initialize();
		}

	private void advanceIfShown()
		{
		if ( this.isShown() )
			{
			this.advancePage( true );
			}
		}

	private void initialize()
		{
		this.addOnPageChangeListener( new PageSelectionListener() );
		ViewUtils.runAfterLayout( this, this::syncCurrentPage );
		}

	/**
	 * Pages scroll up and down instead of sideways: each page is moved to stand below the
	 * previous one, and the touches are read with their axes swapped.
	 */
	public void setVertical(final boolean vertical)
		{
		this.vertical = vertical;
		// The transformer moves each page back by its horizontal offset and down by its position
		// times the height, so position 1 sits directly below the current page.
		this.setPageTransformer( true, vertical ? new VerticalPageTransformer() : null );
		this.setOverScrollMode( vertical ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS );
		}

	private MotionEvent swapAxes(final MotionEvent event)
		{
		// Maps each coordinate proportionally onto the other axis so the horizontal pager logic
		// sees vertical motion. With width 200 and height 400, the point (20, 300) becomes (150,
		// 40), and a second call gives back (20, 300).
		if ( this.vertical && this.getWidth() > 0 && this.getHeight() > 0 )
			{
			event.setLocation( event.getY() / this.getHeight() * this.getWidth(), event.getX() / this.getWidth() * this.getHeight() );
			}
		return event;
		}

	private static final class VerticalPageTransformer implements PageTransformer
		{
		@Override
		public void transformPage(final View page, final float position)
			{
			page.setTranslationX( page.getWidth() * -position );
			page.setTranslationY( page.getHeight() * position );
			}
		}

	public final void disableArrows()
		{
		this.arrowsEnabled = false;
		if ( this.albumArrows != null )
			{
			this.albumArrows.hideIcons( ViewUtils.AnimationMode.ANIMATE );
			}
		}

	@Override
	public Parcelable onSaveInstanceState()
		{
		final Parcelable superState = super.onSaveInstanceState();
		final FixedSavedState savedState = new FixedSavedState( superState );
		savedState.page = this.getCurrentItem();
		return savedState;
		}

	@Override
	public void onRestoreInstanceState(final Parcelable parcelable)
		{
		// Assumes the state came from onSaveInstanceState. If no adapter is set yet,
		// syncCurrentPage does nothing, and setAdapter applies currentPage later.
		final FixedSavedState state = (FixedSavedState) parcelable;
		super.onRestoreInstanceState( state.getSuperState() );
		this.currentPage = state.page;
		this.syncCurrentPage();
		}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
		{
		// Any touch ends auto-scrolling, even while paging is disabled.
		this.stopAutoScroll();
		return this.pagingEnabled && super.onTouchEvent( this.swapAxes( event ) );
		}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event)
		{
		try
			{
			// With vertical pages, the axes are swapped back once the pager has read the event, so
			// the pages' own views see it unchanged.
			final boolean intercepted = this.pagingEnabled && super.onInterceptTouchEvent( this.swapAxes( event ) );
			if ( this.pagingEnabled )
				{
				this.swapAxes( event );
				}
			return intercepted;
			}
		catch ( final IllegalArgumentException exception )
			{
			// Treats events the pager cannot read as not intercepted.
			return false;
			}
		}

	@Override
	protected void onVisibilityChanged(final View changedView, final int visibility)
		{
		super.onVisibilityChanged( changedView, visibility );
		if ( visibility == View.VISIBLE )
			{
			if ( !this.timerRunning )
				{
				this.timerRunning = true;
				// A fresh Timer is needed on each show because a cancelled Timer cannot schedule
				// again. Auto-scroll starts only here or in setLoopEnabled, and only once the
				// timer exists.
				this.timer = new Timer();
				if ( this.loopEnabled )
					{
					this.startAutoScroll();
					}
				}
			}
		else if ( this.timerRunning )
			{
			this.stopAutoScroll();
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
			this.timerRunning = false;
			}
		}

	@Override
	protected void onDetachedFromWindow()
		{
		super.onDetachedFromWindow();
		// Attaching again reports the visibility, which creates a new timer.
		if ( this.timerRunning )
			{
			this.stopAutoScroll();
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
			this.timerRunning = false;
			}
		}

	@Override
	public void setAdapter(final PagerAdapter pagerAdapter)
		{
		if ( this.getAdapter() != null )
			{
			this.getAdapter().unregisterDataSetObserver( this.adapterObserver );
			}
		super.setAdapter( pagerAdapter );
		if ( pagerAdapter != null )
			{
			pagerAdapter.registerDataSetObserver( this.adapterObserver );
			}
		// Recomputes pagingEnabled for the new adapter immediately instead of waiting for its next
		// change.
		this.adapterObserver.onChanged();
		this.syncCurrentPage();
		}

	@Override
	public void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
		{
		super.onLayout( changed, l, t, r, b );
		// Refreshes the arrows after a layout change with pages, and after every layout when there
		// is exactly one page.
		if ( changed && this.getAdapter() != null && this.getAdapter().getCount() > 0 )
			{
			this.updateArrows();
			}
		else if ( this.getAdapter() != null && this.getAdapter().getCount() == 1 )
			{
			this.updateArrows();
			}
		}

	public void setLoopEnabled(final boolean loop)
		{
		this.loopEnabled = loop;
		if ( loop )
			{
			this.startAutoScroll();
			}
		else
			{
			this.stopAutoScroll();
			}
		}

	/**
	 * Swaps the pager's private scroller for a FixedScroller so every page change lasts the given
	 * duration. If the field cannot be replaced, the duration is stored but the default scroller
	 * stays.
	 */
	public void setAnimationDuration(final int duration)
		{
		this.scroller.fixedDuration = duration;
		try
			{
			final Field scrollerField = ViewPager.class.getDeclaredField( "mScroller" );
			scrollerField.setAccessible( true );
			scrollerField.set( this, this.scroller );
			}
		catch ( NoSuchFieldException | IllegalArgumentException | IllegalAccessException e )
			{
			// Keep the default scroller
			}
		}

	public void setAlbumArrows(final ArrowNavigator arrows)
		{
		this.albumArrows = arrows;
		if ( arrows != null )
			{
			arrows.setListener( this );
			}
		}

	private void startAutoScroll()
		{
		// Calling this before the pager is visible does nothing; onVisibilityChanged starts the
		// task later if looping is still enabled.
		if ( this.autoScrolling || !this.timerRunning )
			{
			return;
			}
		this.autoScrolling = true;
		this.autoScrollTask = new TimerTask()
			{
				@Override
				public final void run()
					{
					FixedViewPager.this.post( advanceRunnable );
					}
			};
		long time = 4000;
		// The first advance comes one full period after starting, and then one every 4000 ms.
		this.timer.scheduleAtFixedRate( this.autoScrollTask, time, time );
		}

	private void stopAutoScroll()
		{
		if ( !this.autoScrolling )
			{
			return;
			}
		this.autoScrollTask.cancel();
		this.autoScrollTask = null;
		// The timer itself is kept so startAutoScroll can schedule a new task on it.
		this.timer.purge();
		this.autoScrolling = false;
		}

	public void syncCurrentPage()
		{
		int count;
		count = this.getAdapter() == null ? 0 : this.getAdapter().getCount();
		if ( count <= 0 )
			{
			return;
			}
		if ( this.currentPage >= count )
			{
			// A saved page beyond the adapter resets to the first page, so page 5 with 3 pages
			// becomes 0.
			this.currentPage = 0;
			}
		if ( this.getCurrentItem() != this.currentPage )
			{
			this.setCurrentItem( this.currentPage, false );
			}
		else
			{
			// setCurrentItem to the same page fires no selection, so the arrows are set here
			// without animation.
			this.applyArrowState( this.getCurrentItem(), ViewUtils.AnimationMode.INSTANT );
			}
		}

	private void updateArrows()
		{
		// beginFakeDrag fails while the user is dragging, so this only runs when no real drag is
		// in progress.
		if ( this.beginFakeDrag() )
			{
			this.fakeDragBy( 0 );
			this.endFakeDrag();
			}
		}

	private void applyArrowState(final int index, final ViewUtils.AnimationMode anim)
		{
		final PagerAdapter adapter = this.getAdapter();
		if ( !this.arrowsEnabled || this.albumArrows == null || adapter == null )
			{
			return;
			}
		// With 3 pages, index 0 calls moveToNext, index 2 calls moveToPrevious and index 1 shows
		// all icons. A single page, or an empty adapter, hides the icons.
		if ( index <= 0 )
			{
			if ( adapter.getCount() <= 1 )
				{
				this.albumArrows.hideIcons( anim );
				}
			else
				{
				this.albumArrows.moveToNext( anim );
				}
			}
		else if ( index >= adapter.getCount() - 1 )
			{
			this.albumArrows.moveToPrevious( anim );
			}
		else
			{
			this.albumArrows.showAllIcons( anim );
			}
		}

	@Override
	public final void onNextClicked()
		{
		this.stopAutoScroll();
		this.advancePage( false );
		}

	@Override
	public final void onPreviousClicked()
		{
		this.stopAutoScroll();
		if ( this.getAdapter() != null )
			{
			// Stops at the first page instead of wrapping.
			this.setCurrentItem( Math.max( 0, this.getCurrentItem() - 1 ) );
			}
		}

	private void advancePage(final boolean isAutoScroll)
		{
		final int pageCount = this.getAdapter() == null ? 0 : this.getAdapter().getCount();
		if ( pageCount <= 0 )
			{
			return;
			}
		int nextItem = this.getCurrentItem() + 1;
		if ( isAutoScroll )
			{
			// Auto-scroll wraps from the last page to the first, so with 3 pages, page 2 goes to
			// 0. A click instead stays on page 2 because of the min below.
			nextItem %= pageCount;
			}
		this.setCurrentItem( Math.min( pageCount - 1, nextItem ) );
		}

	/**
	 * Saves the page index after the parent's state; both parcel constructors read the fields back
	 * in that same order.
	 */
	static class FixedSavedState
		extends AbsSavedState
		{
		private int page;
		private FixedSavedState(final Parcelable state)
			{
			super( state );
			}

		@Override
		public void writeToParcel(final Parcel out, final int flags)
			{
			super.writeToParcel( out, flags );
			out.writeInt( this.page );
			}
		/**
		 * Implementing ClassLoaderCreator lets the parent state be read with the caller's class
		 * loader when one is given.
		 */
		public static final Parcelable.Creator<FixedSavedState> CREATOR = new Parcelable.ClassLoaderCreator()
			{
				@Override
				public final Object createFromParcel(final Parcel in, final ClassLoader loader)
					{
					return new FixedSavedState( in, loader );
					}

				@Override
				public FixedSavedState[] newArray(final int size)
					{
					return new FixedSavedState[ size ];
					}

				@Override
				public final Object createFromParcel(final Parcel in)
					{
					return new FixedSavedState( in );
					}
			};

		private FixedSavedState(final Parcel in)
			{
			super( in );
			this.page = in.readInt();
			}

		private FixedSavedState(final Parcel in, final ClassLoader loader)
			{
			super( in, loader );
			this.page = in.readInt();
			}
		}

	static final class FixedScroller
		extends Scroller
		{
		/**
		 * A negative value keeps whatever duration the caller asks for; zero or more replaces it.
		 */
		private int fixedDuration;
		private FixedScroller(final Context context, final Interpolator interpolator)
			{
			super( context, interpolator );
			this.fixedDuration = -1;
			}

		@Override
		public final void startScroll(final int startX, final int startY, final int dx, final int dy,
			final int duration)
			{
			if ( this.fixedDuration < 0 )
				{
				super.startScroll( startX, startY, dx, dy, duration );
				}
			else
				{
				super.startScroll( startX, startY, dx, dy, this.fixedDuration );
				}
			}

		@Override
		public final void startScroll(final int startX, final int startY, final int dx, final int dy)
			{
			if ( this.fixedDuration < 0 )
				{
				super.startScroll( startX, startY, dx, dy );
				}
			else
				{
				super.startScroll( startX, startY, dx, dy, this.fixedDuration );
				}
			}
		}
	}
