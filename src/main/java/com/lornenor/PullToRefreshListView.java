/*
 * Adds scroll-load to the base. When it is enabled, a FooterLoadingLayout is appended as a
 * non-selectable list footer, and the list's scroll callbacks start loading once the last
 * position, that footer, is in view. The base reaches this footer through getFooterLoadingLayout,
 * so setHasMoreData and the completion calls update it too.
 */
package com.lornenor;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lornenor.ILoadingLayout.State;

/**
 * A ListView with pull-to-refresh. With scroll-load on, the list ends in a footer, and scrolling
 * the list to its end loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private FooterLoadingLayout mLoadMoreFooter;
	private int mScrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		ListView listView = getRefreshableView();
		// Repeating a call with the same value does nothing, so the footer is never added twice; a
		// new footer starts in RESET or NO_MORE_DATA to match hasMoreData.
		if (scrollLoadEnabled && mLoadMoreFooter == null) {
			mLoadMoreFooter = new FooterLoadingLayout(getContext());
			mLoadMoreFooter.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
			listView.addFooterView(mLoadMoreFooter, null, false);
		} else if (!scrollLoadEnabled && mLoadMoreFooter != null) {
			listView.removeFooterView(mLoadMoreFooter);
			mLoadMoreFooter = null;
		}
	}

	@Override
	protected LoadingLayout getFooterLoadingLayout() {
		return mLoadMoreFooter != null ? mLoadMoreFooter : super.getFooterLoadingLayout();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			loadMoreAtEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads: a layout pass at the end (after a failed load) does not.
		if (mScrollState != SCROLL_STATE_IDLE) {
			loadMoreAtEnd();
		}
	}

	private void loadMoreAtEnd() {
		ListView listView = getRefreshableView();
		// Footers count in getCount: with one footer and no rows, 1 > 0 + 1 is false, so an empty
		// list never loads more.
		boolean hasItems = listView.getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
		if (mLoadMoreFooter != null && hasMoreData() && hasItems && !isPullRefreshing() && !isPullLoading()
				&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
			startLoading(mLoadMoreFooter);
		}
	}

	static boolean isFirstItemVisible(AbsListView view) {
		if (view.getChildCount() == 0) {
			return true;
		}
		// No children counts as ready, so an empty list can be pulled; otherwise the first row
		// must be at position 0 with its top not above the top padding.
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	static boolean isLastItemVisible(AbsListView view) {
		int childCount = view.getChildCount();
		if (childCount == 0) {
			return true;
		}
		View last = view.getChildAt(childCount - 1);
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
