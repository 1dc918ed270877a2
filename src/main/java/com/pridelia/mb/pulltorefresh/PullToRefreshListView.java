/*
 * Supplies the ListView for PullToRefreshBase, answers whether a pull down may start, and listens
 * to its own scrolling to request the next page.
 */
package com.pridelia.mb.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** PullToRefreshBase around a ListView: a scroll that stops at the last item asks for the next page. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		// An empty list counts as being at the top; otherwise row 0 must be shown with its top not
		// above the top padding.
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked when a drag ends or a fling settles with the last item on screen; startLoading
		// drops the call while a load runs or when no more data remains.
		if (scrollState != SCROLL_STATE_TOUCH_SCROLL && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			startLoading();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
