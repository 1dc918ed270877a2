package com.pridelia.mb.pulltorefresh;

/**
 * Implemented by the loading views that a pull-to-refresh container moves through State and
 * updates while the user pulls.
 */
public interface ILoadingLayout {

	public enum State {

		/** Initial state */
		NONE,
		/** When the UI is in a state which means that user is not interacting with the Pull-to-Refresh function */
		RESET,
		/** When the UI is in the pull to refresh state */
		PULL_TO_REFRESH,
		/** When the UI is in a state where the release to refresh threshold has been met */
		RELEASE_TO_REFRESH,
		/** When the UI is currently refreshing, i.e. the refresh callback has been called */
		REFRESHING,
		/** NO LONGER USED: When the UI is currently refreshing caused by a call to setRefreshingInternal() */
		@Deprecated
		LOADING,
		/** 没有数据了 */
		NO_MORE_DATA;
	}

	public void setState(State state);

	public State getState();

	/**
	 * Called with the current pull amount scaled to the layout.
	 */
	public void onPull(float scaleOfLayout);

	public int getContentSize();
}
