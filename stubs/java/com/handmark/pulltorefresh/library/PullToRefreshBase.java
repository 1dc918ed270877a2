// Stand-in for the Pull-to-Refresh library's com.handmark.pulltorefresh.library.PullToRefreshBase
// (outside UI code no registry serves): a vertical layout with a header over a refreshable view. When
// the view is at its top, dragging down past the header height and letting go shows "正在刷新..." and
// calls the OnRefreshListener; onRefreshComplete() hides the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header: the pull state and the last-updated label. */
	public static class LoadingLayout extends LinearLayout {
		private final TextView state;
		private final TextView label;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int p = (int) (12 * getResources().getDisplayMetrics().density);
			setPadding(0, p, 0, p);
			state = new TextView(context);
			label = new TextView(context);
			label.setVisibility(GONE);
			addView(state);
			addView(label);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			label.setText(text);
			label.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		}
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down refreshes. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		float distance = ev.getY() - downY;
		// Pulling only shows or hides the header at once through its visibility, with no drag
		// offset and no animation. The library differs: it scrolls the header into view as the
		// finger moves, and it animates the header back on release or on onRefreshComplete.
		int threshold = Math.max(header.getHeight(), 2 * touchSlop);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.state.setText(distance > threshold ? "松开刷新" : "下拉刷新");
			header.setVisibility(VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (distance > threshold) {
				refreshing = true;
				header.state.setText("正在刷新...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				header.setVisibility(GONE);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			header.setVisibility(GONE);
			return true;
		}
		return true;
	}
}
