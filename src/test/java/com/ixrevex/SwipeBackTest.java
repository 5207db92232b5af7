/*
 * Checks that only a mostly horizontal swipe to the right makes the activity finish. Each swipe is
 * a touch-down event and a touch-up event dispatched straight into the activity under Robolectric.
 */
package com.ixrevex;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** BaseActivity.setSwipeAnyWhere: a swipe to the right across the screen closes the screen. */
public class SwipeBackTest extends AppTestCase {

	/**
	 * Sends only a down and an up event, with no move events between them. Both share one down
	 * time, so they form a single gesture lasting 100 ms.
	 */
	private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void aSwipeToTheRightClosesTheScreenOtherMovesDoNot() {
		Activity activity = Robolectric.buildActivity(UserBookPreference.class).setup().get();
		int width = activity.getResources().getDisplayMetrics().widthPixels;

		// A rightward move that also drops by a whole screen width, and then a leftward move, must
		// both leave the activity open.
		swipe(activity, 10, 100, width * 0.9f, 100 + width);
		swipe(activity, width * 0.9f, 100, 10, 100);
		assertFalse(activity.isFinishing());

		swipe(activity, 10, 100, width * 0.9f, 120);
		assertTrue(activity.isFinishing());
	}
}
