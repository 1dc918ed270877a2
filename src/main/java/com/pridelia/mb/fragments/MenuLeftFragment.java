/*
 * Left drawer menu showing the app version, the signed-in user's name, account and head image,
 * with entries for profile, feedback, password change and logout. Each time the view is created,
 * and each time a broadcast matching Constant.ACTION_SETTINGIMAGHEAD arrives, GetLogPersonInfoTask
 * fetches user info from the server off the UI thread. It starts from the CacheManager copy,
 * replaces it with the server's values on success, fills the views and, when the server answered,
 * saves them back to the cache. The handler given to CacheManager only turns error flags in
 * message data into toasts. The profile and password entries require a network and a stored
 * JSESSIONID; without the cookie they send the user to Welcome.
 */
package com.pridelia.mb.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.activity.FeedbackActivity;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.bean.LoginUserInfo;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.main.Login;
import com.pridelia.mb.main.Welcome;
import com.pridelia.mb.setup.UpdatePwdActivity;
import com.pridelia.mb.setup.UpdateUserActivity;
import com.pridelia.mb.utils.CacheManager;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.view.circularimage.CircularImage;
import com.google.gson.Gson;
import com.saas.mainpage.R;

import java.util.List;
import java.util.Map;

/**
 * 左侧菜单Fragment
 */
public class MenuLeftFragment extends BaseFragment implements OnClickListener {
	/**
	 * Inflated once and reused, because initView runs only while it is null; the lookups and
	 * listeners below are redone on each onCreateView.
	 */
	private View mView;
	// 版本号
	TextView tv_left_drawr_fragment_content_version;
	RelativeLayout rl_left_drawr_fragment_content_changepassword;
	RelativeLayout rl_left_drawr_fragment_content_feedback;
	// 注销按钮
	RelativeLayout rl_left_drawr_fragment_content_logout;
	// 用户昵称，用户邮箱
	TextView tv_left_drawer_fragment_content_username,
			tv_left_drawer_fragment_content_email;
	// 个人信息
	RelativeLayout rl_left_drawr_fragment_content_personinfo;
	CircularImage iv_left_drawr_fragment_content_headimg;
	/**
	 * Written by doInBackground on a worker thread and returned to onPostExecute.
	 */
	LoginUserInfo loginUserInfo;
	/**
	 * Logout blanks the username and password keys in this preferences file.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	@Override
	public void onAttach(Activity activity) {// 创建时获取Activity
		super.onAttach(activity);
		this.activity = activity;
		// imageLoader is built with the Application, not the Activity.
		imageLoader = new ImageLoader(activity.getApplication());
	}

	// 注销广播监听
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreateView.
		activity.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// gson and cacheManager must exist before GetLogPersonInfoTask is started at the end of
		// this method, because both its background and UI steps use them.
		gson = new Gson();
		cacheManager = new CacheManager(activity, handler);
		if (mView == null) {
			initView(inflater, container);
		}

		iv_left_drawr_fragment_content_headimg = (CircularImage) mView
				.findViewById(R.id.iv_left_drawr_fragment_content_headimg);

		tv_left_drawr_fragment_content_version = (TextView) mView
				.findViewById(R.id.tv_left_drawr_fragment_content_version);

		// Shows the label followed by "V" and versionName, so versionName "2.1" ends the text with
		// "V2.1".
		tv_left_drawr_fragment_content_version.setText("智管360 V"
				+ AppContext.getInstance().getPackageInfo().versionName);

		tv_left_drawer_fragment_content_username = (TextView) mView
				.findViewById(R.id.tv_left_drawer_fragment_content_username);

		tv_left_drawer_fragment_content_email = (TextView) mView
				.findViewById(R.id.tv_left_drawer_fragment_content_email);

		rl_left_drawr_fragment_content_personinfo = (RelativeLayout) mView
				.findViewById(R.id.rl_left_drawr_fragment_content_personinfo);
		rl_left_drawr_fragment_content_personinfo.setOnClickListener(this);

		rl_left_drawr_fragment_content_feedback = (RelativeLayout) mView
				.findViewById(R.id.rl_left_drawr_fragment_content_feedback);
		rl_left_drawr_fragment_content_feedback.setOnClickListener(this);

		rl_left_drawr_fragment_content_changepassword = (RelativeLayout) mView
				.findViewById(R.id.rl_left_drawr_fragment_content_changepassword);
		rl_left_drawr_fragment_content_changepassword.setOnClickListener(this);

		rl_left_drawr_fragment_content_logout = (RelativeLayout) mView
				.findViewById(R.id.rl_left_drawr_fragment_content_logout);
		rl_left_drawr_fragment_content_logout.setOnClickListener(this);

		// 添加广播监听
		IntentFilter intentFilter = new IntentFilter(
				Constant.ACTION_SETTINGIMAGHEAD);
		activity.registerReceiver(broadcastReceiver, intentFilter);
		// 加载个人信息
		new GetLogPersonInfoTask().execute();
		return mView;
	}

	// 添加广播监听
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// The intent's content is ignored; every matching broadcast reruns the same fetch that
		// onCreateView starts.
		@Override
		public void onReceive(Context context, Intent intent) {

			// 加载个人信息
			new GetLogPersonInfoTask().execute();

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * attachToRoot is false, so container only supplies layout parameters and the framework
	 * attaches the returned view.
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.left_drawer_fragment_content,
				container, false);
	}

	/**
	 * Flags are tested in order and only the first true one shows a toast; a message with none of
	 * them shows nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.getBoolean("NetError")) {
				Toast.makeText(activity.getApplicationContext(),
						"连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("timeout")) { // 请求超时

				Toast.makeText(activity.getApplicationContext(), "连接超时,请稍等片刻!",
						Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("otherException")) {

				Toast.makeText(activity.getApplicationContext(), "连接失败！",
						Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("loadFail")) {
				Toast.makeText(activity.getApplicationContext(), "获取数据出错！",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A missing or empty JSESSIONID in the "cookie" preferences sends the user to Welcome and
		// finishes the host activity instead of opening the profile editor.
		case R.id.rl_left_drawr_fragment_content_personinfo:
			if (!NetWorkUtils.isNetworkAvailable(activity)) {
				Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT)
						.show();
			} else {
				SharedPreferences user = getActivity().getSharedPreferences(
						"cookie", getActivity().MODE_PRIVATE);
				String JSESSIONID = user.getString("JSESSIONID", "");
				if (TextUtils.isEmpty(JSESSIONID)) {
					Intent intent = new Intent(activity, Welcome.class);
					activity.startActivity(intent);
					getActivity().finish();
				} else {
					Intent intent = new Intent(activity,
							UpdateUserActivity.class);
					startActivity(intent);
					intoAnim();
				}

			}
			break;
		// Feedback opens with no network or cookie check.
		case R.id.rl_left_drawr_fragment_content_feedback:

			Intent intent_feedback = new Intent(activity,
					FeedbackActivity.class);
			startActivity(intent_feedback);
			intoAnim();

			break;
		// Same network and JSESSIONID gate as the profile entry, leading to UpdatePwdActivity.
		case R.id.rl_left_drawr_fragment_content_changepassword:
			if (!NetWorkUtils.isNetworkAvailable(activity)) {
				Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT)
						.show();
			} else {
				SharedPreferences user = getActivity().getSharedPreferences(
						"cookie", getActivity().MODE_PRIVATE);
				String JSESSIONID = user.getString("JSESSIONID", "");
				if (TextUtils.isEmpty(JSESSIONID)) {
					Intent intent_wlcome = new Intent(activity, Welcome.class);
					activity.startActivity(intent_wlcome);
					getActivity().finish();
				} else {
					Intent intent_changepassword = new Intent(activity,
							UpdatePwdActivity.class);
					startActivity(intent_changepassword);
					intoAnim();
				}

			}
			break;
		case R.id.rl_left_drawr_fragment_content_logout:
			// Cached user info is deleted only when the user confirms logout in the dialog.
			showExitDialog();
			break;

		}
	}

	/**
	 * The negative button only closes the dialog; the positive one clears cached user info and the
	 * saved login credentials, then starts Login without finishing the host activity.
	 */
	public void showExitDialog() {

		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("您确定要注销登录吗？");

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cacheManager.deleteUserInfo();
				Intent intent = new Intent(activity, Login.class);
				SharedPreferences share = activity.getSharedPreferences("entId",
						activity.MODE_PRIVATE);
				share = activity.getSharedPreferences(SHARE_LOGIN_TAG,
						activity.MODE_PRIVATE);

				share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
				share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	// 获取个人信息
	private class GetLogPersonInfoTask extends
			AsyncTask<Void, Void, LoginUserInfo> {
		/**
		 * Keeps the exception from doInBackground so onPostExecute, on the UI thread, can show it
		 * with makeToast.
		 */
		AppException e;

		@SuppressWarnings("unused")
		@Override
		protected LoginUserInfo doInBackground(Void... params) {
			try {
				// Requests user info with null parameters and parses the response string into
				// LoginUserInfo.
				String strResule = AppContext.getInstance().netServer(null,
						"https://app-server.example/saas/moble/getloginUserInfo.action");
				// The result is also kept in loginUserInfo. If the request throws, the method
				// returns null.
				loginUserInfo = gson.fromJson(strResule, LoginUserInfo.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
				return null;
			}
			return loginUserInfo;
		}

		@Override
		protected void onPostExecute(LoginUserInfo result) {
			super.onPostExecute(result);
			closeProgressDialog();
			String userName = "";
			String account = "";
			String photoPath = "";
			// The first cached row supplies default values, e.g. a cached username "A" stays on
			// screen when the request fails.
			List list = cacheManager.getUserInfo();
			if (list != null && list.size() > 0) {
				Map m = (Map) list.get(0);
				userName = (String) m.get("username");
				account = (String) m.get("account");
				photoPath = (String) m.get("filePath");
			}

			// A failed request shows the cached values with isCach false, so the cache is not
			// rewritten.
			if (result == null) {
				if (e != null) {
					e.makeToast(activity);
				}
				LoadInitView(userName, account, photoPath, false);

			} else {
				// A reply with result false shows its message and then shows the cached values and
				// saves them again; result true replaces all three values with the server's before
				// saving.
				if (!result.getResult()) {
					Toast.makeText(activity, result.getMsg(),
							Toast.LENGTH_SHORT).show();
				} else {
					userName = result.getUserInfo().getName();
					account = result.getUserInfo().getAccount();
					photoPath = result.getUserInfo().getPhoto();

				}
				LoadInitView(userName, account, photoPath, true);
			}
		}

		private void LoadInitView(String userName, String account,
				String photoPath, boolean isCach) {
			// 图片加载显示
			if (!TextUtils.isEmpty(photoPath) && !photoPath.equals("null")
					&& !FileUtils.getFileFormat(photoPath).equals("ico")) {
				imageLoader.setThumbnail(false);
				imageLoader.loadImage(photoPath,
						iv_left_drawr_fragment_content_headimg);
			} else {
				iv_left_drawr_fragment_content_headimg
						.setImageResource(R.drawable.default_photo);
			}

			// An empty value clears the text, so an older name does not stay on screen.
			if (!TextUtils.isEmpty(userName)) {
				tv_left_drawer_fragment_content_username.setText(userName);
			} else {
				tv_left_drawer_fragment_content_username.setText("");
			}

			if (!TextUtils.isEmpty(account)) {

				tv_left_drawer_fragment_content_email
						.setText(account);
			} else {
				tv_left_drawer_fragment_content_email.setText("");
			}
			if (isCach) {
				// 保存当前用户信息
				cacheManager.saveUserInfo(userName, account, photoPath);
			}

		}

	}

}
