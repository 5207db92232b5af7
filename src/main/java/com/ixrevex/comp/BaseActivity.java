package com.ixrevex.comp;

import android.view.MotionEvent;

import com.ixrevex.StatefulActivity;

/**
 * StatefulActivity that can also be closed by a swipe to the right made anywhere on the screen.
 */
public class BaseActivity extends StatefulActivity {

	private boolean swipeAnyWhere = false;
	private float downX;
	private float downY;

	public void setSwipeAnyWhere(boolean swipeAnyWhere) {
		this.swipeAnyWhere = swipeAnyWhere;
	}

	/**
	 * The touch still reaches the views; a mostly horizontal move to the right over a third of
	 * the screen's width finishes the activity when it ends.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeAnyWhere) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getRawX();
				downY = ev.getRawY();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				float dx = ev.getRawX() - downX;
				float dy = Math.abs(ev.getRawY() - downY);
				int width = getResources().getDisplayMetrics().widthPixels;
				if (dx > width / 3 && dy < dx / 2) {
					finish();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
