package com.pridelia.mb.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header, the refreshable view and a footer in a column. A pull down at the top (or
 * doPullRefreshing) asks the listener for page 1; reaching the end asks it for the next page
 * until setHasMoreData(false).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header and the footer: one line of text telling the state. */
	static class LoadingLayout extends TextView implements ILoadingLayout {
		private State mState = State.NONE;
		private final boolean mHeader;
		private CharSequence mLabel;

		LoadingLayout(Context context, boolean header) {
			super(context);
			mHeader = header;
			setGravity(android.view.Gravity.CENTER);
			setPadding(0, 20, 0, 20);
			setState(State.RESET);
		}

		public void setState(State state) {
			mState = state;
			String s = state == State.PULL_TO_REFRESH ? "下拉可以刷新" : state == State.RELEASE_TO_REFRESH ? "松开后刷新"
					: state == State.REFRESHING ? (mHeader ? "正在刷新..." : "正在加载...")
					: state == State.NO_MORE_DATA ? "没有更多了" : null;
			setText(mHeader && mLabel != null && s != null ? s + "\n最后更新: " + mLabel : s);
			setVisibility(s == null ? GONE : VISIBLE);
		}

		public State getState() {
			return mState;
		}

		public void onPull(float scaleOfLayout) {
			setState(scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}

		public int getContentSize() {
			return (int) (60 * getResources().getDisplayMetrics().density);
		}
	}

	private final LoadingLayout mHeaderLayout, mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled, mScrollLoadEnabled, mHasMoreData = true, mHasData = true;
	private final Handler mHandler = new Handler();
	private float mDownY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderLayout = new LoadingLayout(context, true);
		mRefreshableView = createRefreshableView(context);
		mFooterLayout = new LoadingLayout(context, false);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its first item at the top. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.mLabel = label;
		mHeaderLayout.setState(mHeaderLayout.getState());
	}

	/** Shows the header refreshing and asks for page 1 after delayMillis. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	private void startRefreshing() {
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) mRefreshListener.onPullDownToRefresh(this);
	}

	/** Asks for the next page, unless loading is off, already running, or there is no more. */
	protected void startLoading() {
		if ((mPullLoadEnabled || mScrollLoadEnabled) && mHasMoreData && mHasData && mRefreshListener != null
				&& mFooterLayout.getState() != ILoadingLayout.State.REFRESHING
				&& mHeaderLayout.getState() != ILoadingLayout.State.REFRESHING) {
			mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	public void onPullDownRefreshComplete() {
		mHeaderLayout.setState(ILoadingLayout.State.RESET);
	}

	public void onPullUpRefreshComplete() {
		mFooterLayout.setState(mHasMoreData && mHasData ? ILoadingLayout.State.RESET : footerEnd());
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (!hasMoreData) mFooterLayout.setState(footerEnd());
		else if (mFooterLayout.getState() == ILoadingLayout.State.NO_MORE_DATA) mFooterLayout.setState(ILoadingLayout.State.RESET);
	}

	/** false: the list is empty, so there is nothing to page through and the footer stays hidden. */
	public void setHasData(boolean hasData) {
		mHasData = hasData;
		mFooterLayout.setState(hasData && !mHasMoreData ? ILoadingLayout.State.NO_MORE_DATA : ILoadingLayout.State.RESET);
	}

	private ILoadingLayout.State footerEnd() {
		return mHasData ? ILoadingLayout.State.NO_MORE_DATA : ILoadingLayout.State.RESET;
	}

	/** A drag down from the top of the list moves the header through pull / release. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownY = isReadyForPullDown() ? ev.getY() : -1;
		return ev.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0 && ev.getY() - mDownY > 20
				&& mHeaderLayout.getState() != ILoadingLayout.State.REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDownY < 0) return false;
		float scale = (ev.getY() - mDownY) / mHeaderLayout.getContentSize();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mHeaderLayout.onPull(scale);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mDownY = -1;
			if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) startRefreshing();
			else mHeaderLayout.setState(ILoadingLayout.State.RESET);
		}
		return true;
	}
}
