/*
 * Footer for loading more, inflated from pull_to_load_footer. Each state change sets the
 * visibility of the spinner and the hint, along with the hint's text, and RESET hides both.
 */
package com.lornenor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 上拉加载底部: empty at rest, then the pull hint, the loading spinner, or the no-more-data text.
 */
public class FooterLoadingLayout extends LoadingLayout {

	private final View mProgressBar;
	private final TextView mHint;

	public FooterLoadingLayout(Context context) {
		super(context, R.layout.pull_to_load_footer);
		mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// The base state starts as NONE, so this RESET really runs onStateChanged; the views must
		// be found before this call.
		setState(State.RESET);
	}

	@Override
	protected void onStateChanged(State state) {
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mHint.setVisibility(state == State.RESET ? View.INVISIBLE : View.VISIBLE);
		switch (state) {
		case PULL_TO_REFRESH:
			mHint.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		case RELEASE_TO_REFRESH:
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			mHint.setText(R.string.pull_to_refresh_no_more_data);
			break;
		// RESET keeps the old text, which is hidden in that state anyway.
		default:
			break;
		}
	}
}
