package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library in this build, with the members the app calls. A FrameLayout
 * that holds a menu behind the activity's content: showing the menu slides the content off to the
 * side (to the left when the menu is on the RIGHT), showing the content slides it back. A
 * horizontal drag opens or closes it when the touch mode of the side in front allows it; touches
 * that start on an ignored view are never dragged. The uncovered part of the menu is dimmed by the
 * fade degree while the content covers the rest of it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout above;
	private View behind;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int touchModeBehind = TOUCHMODE_FULLSCREEN;
	private float fadeDegree;
	private boolean menuShowing;
	private boolean animating;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;

	private final int touchSlop;
	private final Paint fadePaint = new Paint();
	private float downX, downY;
	private boolean dragging, noDrag;

	public SlidingMenu(Activity activity) {
		super(activity);
		above = new FrameLayout(activity);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
	}

	public void setMode(int mode) {
		this.mode = mode;
		settle();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		touchModeBehind = touchMode;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	/** Moves the activity's content views into this menu's front layer and puts the menu in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		if (behind != null) {
			removeView(behind);
		}
		behind = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(behind, 0);
		settle();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu(boolean animate) {
		switchTo(true, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		switchTo(false, animate);
	}

	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void clearIgnoredViews() {
		ignoredViews.clear();
	}

	/** The content's offset when the menu shows: negative (content moved left) for a RIGHT menu. */
	private float openOffset() {
		return mode == RIGHT ? -getWidth() : getWidth();
	}

	private void setOffset(float x) {
		above.setTranslationX(x);
		if (behind != null) {
			behind.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
		}
		invalidate();
	}

	/** Puts the content where the current state wants it, unless a drag or a slide is moving it. */
	private void settle() {
		if (!dragging && !animating) {
			setOffset(menuShowing ? openOffset() : 0);
		}
	}

	private void switchTo(final boolean open, boolean animate) {
		final boolean changed = open != menuShowing;
		menuShowing = open;
		above.animate().cancel();
		animating = false;
		if (animate && getWidth() > 0) {
			animating = true;
			if (behind != null) {
				behind.setVisibility(VISIBLE);
			}
			above.animate().translationX(open ? openOffset() : 0).setDuration(250)
					.setUpdateListener(a -> invalidate())
					.withEndAction(() -> {
						animating = false;
						settle();
						notifyState(changed, open);
					}).start();
		} else {
			settle();
			notifyState(changed, open);
		}
	}

	private void notifyState(boolean changed, boolean open) {
		if (!changed) {
			return;
		}
		if (open && openedListener != null) {
			openedListener.onOpened();
		} else if (!open && closeListener != null) {
			closeListener.onClose();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		settle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = above.getTranslationX();
		int w = getWidth();
		if (fadeDegree > 0 && x != 0 && w > 0) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1 - Math.abs(x) / w)));
			if (x < 0) {
				canvas.drawRect(w + x, 0, w, getHeight(), fadePaint);
			} else {
				canvas.drawRect(0, 0, x, getHeight(), fadePaint);
			}
		}
	}

	private boolean onIgnoredView(MotionEvent ev) {
		int[] at = new int[2];
		for (View v : ignoredViews) {
			if (v.isShown()) {
				v.getLocationOnScreen(at);
				Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
				if (r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts a drag once the finger has moved sideways past the slop, in the direction that switches sides. */
	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!noDrag && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			boolean towardsMenu = mode == RIGHT ? dx < 0 : dx > 0;
			dragging = towardsMenu != menuShowing;
			if (dragging && behind != null) {
				behind.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Only TOUCHMODE_NONE blocks a drag here, so the library's TOUCHMODE_MARGIN (0), which
			// drags only from the edge, acts as full screen.
			noDrag = animating || (menuShowing ? touchModeBehind : touchModeAbove) == TOUCHMODE_NONE
					|| onIgnoredView(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return !noDrag;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			if (dragging) {
				float from = menuShowing ? openOffset() : 0;
				float x = from + ev.getX() - downX;
				float open = openOffset();
				setOffset(open < 0 ? Math.max(open, Math.min(0, x)) : Math.min(open, Math.max(0, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				switchTo(Math.abs(above.getTranslationX()) > getWidth() / 2f, true);
			}
			return true;
		default:
			return true;
		}
	}
}
