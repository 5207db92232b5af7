/*
 * Robolectric tests drive the pay history and order history screens against the test server.
 * Records are seeded through UserUtils and server.settle, the screen is opened, and paging is
 * checked by counting rows and reading the footer's all-loaded hint. The order test also picks a
 * period from the popup list.
 */
package com.ixrevex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrevex.comp.UserUtils;
import com.lornenor.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryActivitiesTest extends ServerTestCase {

	private static int rows(PullToRefreshListView list) {
		// Unwraps the header adapter so headers and footers are not counted.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	private static String noMore(Activity a) {
		TextView hint = (TextView) a.findViewById(R.id.pull_to_load_footer_hint_textview);
		// The hint text counts only while visible; otherwise this gives an empty string.
		return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : "";
	}

	@Test
	public void payHistoryLoadsTheNextPageAtTheEnd() throws Exception {
		int u = Screens.logInNewUser();
		// 21 settled payments: the first page shows 20 with no hint, and scrolling loads the last
		// one and shows the all-loaded hint.
		for (int i = 0; i < 21; i++)
			server.settle(UserUtils.createNewPay(u, 1, 1).getObjCode());
		Activity a = Robolectric.buildActivity(PayHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayHistoryActivity.class)).setup().get();
		PullToRefreshListView list = Screens.list(a);
		Screens.until(() -> rows(list) == 20);
		assertEquals("", noMore(a));
		Screens.scrollToEnd(list);
		Screens.until(() -> rows(list) == 21);
		assertEquals("已经全部加载完毕", noMore(a));
	}

	@Test
	public void orderHistoryPagesUntilNoRowsThenShowsTheChosenPeriod() throws Exception {
		int u = Screens.logInNewUser();
		// One settled payment funds the twenty support orders below.
		server.settle(UserUtils.createNewPay(u, 1, 1).getObjCode());
		for (int i = 0; i < 20; i++)
			UserUtils.UserSupportSend(u, 1, 1);
		Activity a = Robolectric.buildActivity(OrderHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderHistoryActivity.class)).setup().get();
		PullToRefreshListView list = Screens.list(a);
		Screens.until(() -> rows(list) == 20);
		Screens.scrollToEnd(list);
		// Exactly 20 orders fill one page, so scrolling loads nothing more and only shows the
		// hint.
		Screens.until(() -> noMore(a).equals("已经全部加载完毕"));
		assertEquals(20, rows(list));

		// The value label opens a popup of periods; choice 1 is 2个月之前, and since every order is
		// new the empty view shows.
		a.findViewById(R.id.tv_value).performClick();
		PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) periods.getContentView().findViewById(R.id.listview);
		shadowOf(choices).performItemClick(1);
		Screens.until(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals("2个月之前", ((TextView) a.findViewById(R.id.tv_value)).getText().toString());
	}
}
