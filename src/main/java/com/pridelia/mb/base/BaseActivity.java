/*
 * A base Activity holding shared screen state. onCreate sets context and a Gson and registers the
 * activity with SysApplication, so subclasses must call super.onCreate before using them. It also
 * wraps a LoadingDialog for progress and the slide transitions for back and forward. A handler
 * turns network-error flags in a message bundle into toasts, and fields support pull-to-refresh
 * lists.
 */
package com.pridelia.mb.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.DateUtil;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

/**
 * Activity基类：公共的标题栏、加载框、切换动画和下拉列表字段
 */
public class BaseActivity extends Activity {

	protected final String TAG = this.getClass().getName();

	protected Context context;
	protected Gson gson;
	protected CommonTitleBarView commonTitleBarView;
	protected ImageLoader imageLoader;

	/** 拍照图片的文件夹和文件名（拍照返回后使用，Activity可能已重建） */
	protected static String clientImgUrlPre = FileUtils.FILE_SDCARD;
	protected static String localTempImageFileName = "";

	/** 输入字数提示 */
	protected String sInputFormat, sFinalInput;
	protected int Rest_Length = 0;

	protected PullToRefreshListView mPullListView;
	protected ListView mListView;
	protected boolean hasMoreData = true;

	/**
	 * One dialog per activity, shown and closed only through the methods below.
	 */
	private final LoadingDialog progressDialog = new LoadingDialog();

	/** 网络请求出错时的提示 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Flags are checked in the order NetError, timeout, otherException, and the first true
			// one wins; a message with none set shows nothing.
			if (bundle.getBoolean("NetError")) {
				CommUtils.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
			} else if (bundle.getBoolean("timeout")) {
				CommUtils.showToast("连接超时,请稍等片刻!");
			} else if (bundle.getBoolean("otherException")) {
				CommUtils.showToast("连接失败！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		gson = new Gson();
		SysApplication.getInstance().addActivity(this);
	}

	public void showProgressDialog(Context context, int resId) {
		showProgressDialog(context, context.getString(resId));
	}

	public void showProgressDialog(Context context, String msg) {
		progressDialog.show(context, msg);
	}

	public void closeProgressDialog() {
		progressDialog.close();
	}

	/**
	 * 回退时的动画效果
	 */
	public void backAnim() {
		// overridePendingTransition applies to the transition just started, so call this right
		// after finish or startActivity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 进入时的动画效果
	 */
	public void intoAnim() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 设置下拉列表的最后更新时间
	 */
	protected void setLastUpdateTime() {
		// The subclass must assign mPullListView before calling this.
		mPullListView.setLastUpdatedLabel(DateUtil.getFromatCurrentDate("MM-dd HH:mm"));
	}
}
