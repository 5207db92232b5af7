package com.ixrevex;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;
import com.lornenor.PullToRefreshListView;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the comment and feedback screens' tests. */
public final class Screens {

	/** A guest account made through the server, stored as MyFragment.createUser stores it (no phone). */
	public static int logInNewUser() {
		// The id comes from the server's answer, so the server must be up before this runs.
		User user = new User();
		user.setId(UserUtils.createUser("m-1").getObjCode());
		user.setUsername(CFun.makeUserName(user.getId()));
		UserLocal.getInstance().login(user);
		return user.getId();
	}

	/** The pull-to-refresh list the screen puts into its container. */
	static PullToRefreshListView list(Activity activity) {
		FrameLayout container = (FrameLayout) activity.findViewById(R.id.container);
		// The last child is taken because the list is the topmost view the screen adds to its
		// container.
		return (PullToRefreshListView) container.getChildAt(container.getChildCount() - 1);
	}

	/** Scrolls the list to its end as the user would, which loads the next page. */
	static void scrollToEnd(PullToRefreshListView ptr) {
		ListView listView = ptr.getRefreshableView();
		// At most 20 screen heights, so a list with no height or no growth cannot loop forever.
		for (int i = 0; i < 20 && listView.getLastVisiblePosition() < listView.getCount() - 1; i++)
			listView.scrollListBy(listView.getHeight());
		// A programmatic scroll reports no scroll state, so the idle state a lifted finger gives
		// is reported by hand; that is what starts the next page's load.
		ptr.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Screens answer from worker threads through Handlers: runs the main looper until the condition holds (5 s at most). */
	public static void until(BooleanSupplier condition) {
		// 250 rounds of 20 ms, about 5 s plus the time the looper work takes.
		for (int i = 0; i < 250; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
