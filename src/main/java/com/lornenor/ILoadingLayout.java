package com.lornenor;

public interface ILoadingLayout {

	public enum State {
		/**
		 * Initial state
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh. This state is below the Pulling State.
		 */
		RESET,
		
		/**
		 * When the UI is in the Pulling State.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is currently in the Release to Refresh State.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently in the Refreshing state
		 */
		REFRESHING,

		/**
		 * previous version, not use this state, but not removed
		 */
		@Deprecated
		LOADING,

		/**
		 * Marks that nothing more can be loaded, separate from the refreshing states.
		 */
		NO_MORE_DATA,
	}

	/**
	 * The state the layout currently holds.
	 */
	public State getState();

	public void setState(State state);

	public int getContentSize();

	/**
	 * Gets the pull progress as a scale, so the header can follow the drag.
	 */
	public void onPull(float scale);
}
