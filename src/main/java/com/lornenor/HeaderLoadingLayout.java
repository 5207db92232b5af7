/*
 * Pull-down header inflated from pull_to_refresh_header. onPull turns the arrow as the drag goes
 * on, and onStateChanged switches between the arrow and the spinner and sets the hint text for
 * each pull state.
 */
package com.lornenor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新头部: the arrow turns with the pull, the hint tells whether a release refreshes, and
 * the last-updated label shows under it once set.
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private final View mArrow;
	private final View mProgressBar;
	private final TextView mHint;
	private final TextView mTime;
	private final View mTimeLabel;

	public HeaderLoadingLayout(Context context) {
		super(context, R.layout.pull_to_refresh_header);
		mArrow = findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		mTimeLabel = findViewById(R.id.pull_to_refresh_last_update_time_text);
		// The initial state NONE differs from RESET, so this call sets the arrow, spinner and hint
		// before the first display.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty hides both the time and its label, and removes the space they take.
		int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
		mTimeLabel.setVisibility(visibility);
		mTime.setVisibility(visibility);
		mTime.setText(label);
	}

	@Override
	public void onPull(float scale) {
		// The scale is the pull distance over the header height, clamped at 1: 0.5 gives 90
		// degrees, and any pull past the height stays at 180.
		mArrow.setRotation(Math.min(scale, 1f) * 180);
	}

	@Override
	protected void onStateChanged(State state) {
		// RESET also clears the rotation left by onPull, then shares PULL_TO_REFRESH's arrow,
		// spinner and hint; RELEASE_TO_REFRESH changes only the text.
		switch (state) {
		case RESET:
			mArrow.setRotation(0);
			// fall through
		case PULL_TO_REFRESH:
			mArrow.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHint.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		case RELEASE_TO_REFRESH:
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mArrow.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			break;
		}
	}
}
