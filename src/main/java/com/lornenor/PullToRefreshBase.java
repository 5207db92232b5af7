package com.lornenor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lornenor.ILoadingLayout.State;

/**
 * Wraps a refreshable view (list, grid or scroll view). At its top, a pull down past the header's
 * height, then release, refreshes; at its end, a pull up (pull-load) or, in a list, scrolling
 * there (scroll-load) loads more, until setHasMoreData(false). The header sits above the view and
 * the pull-load footer below it; pulling scrolls this layout to show them.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The layout moves by half the finger's way. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 200;

	private final HeaderLoadingLayout mHeaderLayout;
	private final FooterLoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mHasMoreData = true;

	private final int mTouchSlop;
	private float mLastY;
	private boolean mIsBeingDragged;
	private boolean mPullingDown;
	private float mOffset;

	private final Scroller mScroller;
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				// Steps the scroll about once a frame until the Scroller finishes.
				postDelayed(this, 16);
			}
		}
	};

	public PullToRefreshBase(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		// Runs inside this constructor, before the subclass's own field initializers, so an
		// override must not rely on its fields.
		mRefreshableView = createRefreshableView(context);
		// The params only size the children. onLayout places the header above the top and the
		// footer below the bottom, both out of sight at scroll 0.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the view shows its very end, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** Loading on reaching the end needs a footer inside the view: only the list has one. */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
	}

	protected boolean hasMoreData() {
		return mHasMoreData;
	}

	/** false shows the no-more footer and stops loading more; true allows it again. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// Sets the list's scroll-load footer as well, when there is one.
		setFooterState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/** The footer that shows loading more: the pull-load one here, the list's own in scroll-load. */
	protected LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	protected boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	protected boolean isPullLoading() {
		// Without a list footer both calls return the same footer.
		return mFooterLayout.getState() == State.REFRESHING
				|| getFooterLoadingLayout().getState() == State.REFRESHING;
	}

	public void onPullDownRefreshComplete() {
		mHeaderLayout.setState(State.RESET);
		// A negative scroll means the header is still showing.
		if (getScrollY() < 0) {
			smoothScrollTo(0);
		}
	}

	public void onPullUpRefreshComplete() {
		setFooterState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
		// A positive scroll means the pull-load footer is still showing.
		if (getScrollY() > 0) {
			smoothScrollTo(0);
		}
	}

	/** Shows the header refreshing now and calls onPullDownToRefresh after delayMillis. */
	public void doPullRefreshing(boolean smooth, long delayMillis) {
		// The header shows refreshing at once. The listener runs on the UI thread after
		// delayMillis.
		mHeaderLayout.setState(State.REFRESHING);
		if (smooth) {
			// The content height is 0 before the header's first layout, and then nothing scrolls.
			smoothScrollTo(-mHeaderLayout.getContentSize());
		} else {
			scrollTo(0, -mHeaderLayout.getContentSize());
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	/** Starts loading more: the footer shows loading and the listener's onPullUpToRefresh runs. */
	protected void startLoading(LoadingLayout footer) {
		footer.setState(State.REFRESHING);
		// Only the pull-load footer sits outside the view and must be scrolled into sight. The
		// list's footer is already on screen when loading starts.
		if (footer == mFooterLayout) {
			smoothScrollTo(footer.getContentSize());
		}
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		mHeaderLayout.setState(State.REFRESHING);
		smoothScrollTo(-mHeaderLayout.getContentSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void setFooterState(State state) {
		mFooterLayout.setState(state);
		// With no list footer this is the same footer, and the second call does nothing.
		getFooterLoadingLayout().setState(state);
	}

	private void smoothScrollTo(int y) {
		// Drops a step still queued from an earlier scroll, so only one runnable drives the
		// Scroller.
		removeCallbacks(mScrollStep);
		// Starts from the current scroll, so an interrupted animation goes on from where it
		// stopped.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		post(mScrollStep);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// The header spans -height to 0, so a negative scrollY reveals it. The footer starts at
		// the bottom, so a positive scrollY reveals it.
		mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
		mRefreshableView.layout(0, 0, width, height);
		mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			// Waits for movement past the touch slop so taps and small moves reach the child. No
			// drag starts while a refresh or load runs.
			if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop && !isPullRefreshing() && !isPullLoading()) {
				// The direction is fixed for the whole drag by this first move.
				mPullingDown = dy > 0;
				if (mPullingDown ? mPullRefreshEnabled && isReadyForPullDown()
						: mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
					mIsBeingDragged = true;
					// Measures from here, so the slop distance isn't added to the pull.
					mLastY = ev.getY();
					mOffset = 0;
				}
			}
			break;
		default:
			break;
		}
		// Once true, the rest of the gesture comes to onTouchEvent here and the child gets
		// ACTION_CANCEL.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return super.onTouchEvent(ev);
		}
		LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// Half the finger's way, never below 0: pushing back past the start stops at rest
			// instead of showing the other end. A 300px pull gives an offset of 150.
			mOffset = Math.max(0, mOffset + (mPullingDown ? dy : -dy) / FRICTION);
			// Negative scroll shows the header, positive the pull-load footer.
			scrollTo(0, mPullingDown ? -(int) mOffset : (int) mOffset);
			int size = layout.getContentSize();
			// Pull as a fraction of the content height. A zero height gives 0 instead of infinity.
			layout.onPull(size == 0 ? 0 : mOffset / size);
			// Arms only past the full content height, so a 120px header needs more than 240px of
			// finger travel.
			layout.setState(mOffset > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// CANCEL counts as a release too, so an armed pull still starts when the gesture is
			// taken away.
			if (layout.getState() == State.RELEASE_TO_REFRESH) {
				if (mPullingDown) {
					startRefreshing();
				} else {
					startLoading(mFooterLayout);
				}
			} else {
				// Not armed: scroll back without calling the listener.
				layout.setState(State.RESET);
				smoothScrollTo(0);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
