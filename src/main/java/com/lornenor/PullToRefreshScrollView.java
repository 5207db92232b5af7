/*
 * Checks the ScrollView's scroll position against its single child to tell whether a pull may
 * start.
 */
package com.lornenor;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh over a ScrollView; callers add their content to getRefreshableView().
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// No child is always ready; a 1500px child in a 600px view is ready from scrollY 900, and
		// a child shorter than the view is always ready.
		return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
