package com.lornenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the header and footer shown by PullToRefreshBase: holds the state and the inflated
 * content, and lets the subclass show each state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * NONE, so a subclass's first setState always differs and runs onStateChanged.
	 */
	private State mState = State.NONE;
	protected final View mContent;

	public LoadingLayout(Context context, int layoutId) {
		super(context);
		// This view is passed as parent for the layout params, but the content is not attached
		// until the next line.
		mContent = LayoutInflater.from(context).inflate(layoutId, this, false);
		addView(mContent);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		// Repeating the current state does nothing.
		if (mState != state) {
			mState = state;
			onStateChanged(state);
		}
	}

	@Override
	public int getContentSize() {
		// 0 before the first layout.
		return mContent.getHeight();
	}

	@Override
	public void onPull(float scale) {
	}

	protected abstract void onStateChanged(State state);
}
