/*
 * A base Fragment with a LoadingDialog for progress, slide transitions applied to the host
 * activity, and fields for pull-to-refresh lists. activity, gson, cacheManager and imageLoader are
 * declared here but left for subclasses to assign.
 */
package com.pridelia.mb.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.CacheManager;
import com.pridelia.mb.utils.DateUtil;
import com.pridelia.mb.utils.ImageLoader;
import com.saas.mainpage.R;

/**
 * Fragment基类：公共的加载框、切换动画和下拉列表字段
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	protected Gson gson;
	protected CacheManager cacheManager;
	protected ImageLoader imageLoader;

	protected PullToRefreshListView mPullListView;
	protected ListView mListView;
	protected boolean hasMoreData = true;

	protected Dialog mLoading;

	private final LoadingDialog progressDialog = new LoadingDialog();

	public void showProgressDialog(Context context, int resId) {
		// The resource id is resolved with the given context before the dialog is shown.
		progressDialog.show(context, context.getString(resId));
	}

	public void closeProgressDialog() {
		progressDialog.close();
	}

	/**
	 * 回退时的动画效果
	 */
	public void backAnim() {
		// getActivity returns null once the fragment is detached, so call this only while attached
		// and right after finish or startActivity.
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * 进入时的动画效果
	 */
	public void intoAnim() {
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * 设置下拉列表的最后更新时间
	 */
	protected void setLastUpdateTime() {
		// The subclass must assign mPullListView before calling this.
		mPullListView.setLastUpdatedLabel(DateUtil.getFromatCurrentDate("MM-dd HH:mm"));
	}
}
