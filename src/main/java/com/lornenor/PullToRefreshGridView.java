package com.lornenor;

import android.content.Context;
import android.widget.GridView;

import com.lornenor.widget.FavGridView;

/**
 * Pull-to-refresh over the shelf's grid: a FavGridView, three books a row on its tiled board.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		// The checks below reuse the list's, since GridView is an AbsListView too.
		GridView gridView = new FavGridView(context);
		gridView.setNumColumns(3);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// The same test as the list: first item shown and not scrolled under the top padding.
		return PullToRefreshListView.isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return PullToRefreshListView.isLastItemVisible(getRefreshableView());
	}
}
