/*
 * Checks a server for a newer app version, offers or forces a download of the new package, and
 * otherwise logs in with saved credentials before opening the main screen or the login screen.
 * checkUpdateInfo runs on a worker thread. A matching reply with code 1 shows a dialog on a looper
 * prepared on that thread; any other reply goes to initLogin. initLogin starts
 * LoginFailureHandler, which posts the stored user name, password and push token through
 * validateLocalLogin and sends failures as Bundle flags to loginHandler for a toast and routing.
 * Downloads run in ThreadDownApk, which posts percentages to mHandler to update the notification,
 * and install only if the package name and signatures match the installed app.
 */
package com.pridelia.mb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.main.Login;
import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.setup.UpdateDefaultPwdActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;

	/**
	 * Sent as the "apilevel" query parameter of the update check.
	 */
	private final static int apilevel = 8;

	protected static final String TAG = UpdateManager.class.getName();
	private String saveFileName;

	/* 进度条 */
	private ProgressBar mProgress;

	private int progress;

	private Thread downLoadThread;

	private boolean interceptFlag;

	private Context mContext;
	/* 更新内容 */
	private String updateMsg = "";
	/* 下载包安装路径 */
	private String apkUrl;

	private String appname;

	private String systemtype;
	/* 是否提示用户去更新 */

	private Dialog noticeDialog;

	/* 下载对话框 */
	private Dialog downloadDialog;

	protected NotificationManager nm = null;

	protected Notification notify = null;

	/**
	 * Notification id used both when the notification is created and for every progress update, so
	 * each update replaces the same entry.
	 */
	protected final int NOTIFY_PROGRESS = 0x162;

	/**
	 * Message "what" for progress messages posted by ThreadDownApk; arg1 carries the percentage.
	 */
	protected final int UPDATE_PROGRESS = 0x03;

	// 定义一些常用变量
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG"; // sharepreferences标签
	/**
	 * Keys inside the MAP_SHARE_LOGIN_TAG preferences; clearSharePassword blanks both.
	 */
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	/**
	 * Set by initLogin or loginHandler and read by LoginFailureHandler on a separate thread.
	 */
	String userName;
	String password;

	/**
	 * Every navigation path ends with activity.finish(), so login and routing need the constructor
	 * that sets this.
	 */
	Activity activity;

	private String userId;
	/* 登陆验证 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			boolean neterror = bundle.getBoolean("isNetError");
			// 网络访问异常
			if (neterror) {

				Toast.makeText(mContext,
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT)
						.show();
				// 取出保存在SharedPreferences中的用户名和密码
				SharedPreferences share = mContext.getSharedPreferences(
						SHARE_LOGIN_TAG, Activity.MODE_PRIVATE);
				userName = share.getString(SHARE_LOGIN_USERNAME, "");
				password = share.getString(SHARE_LOGIN_PASSWORD, "");
				// 取出保存cookie的SharedPreferences
				SharedPreferences share_cookie = mContext.getSharedPreferences(
						"cookie", Activity.MODE_PRIVATE);
				share_cookie.getString("JSESSIONID", "");
				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(password)) {

					// 清空保存的JSESSIONID
					share_cookie.edit().putString("JSESSIONID", "").commit();

					// 进入主界面
					Intent intent = new Intent(activity, MainActivity.class);

					mContext.startActivity(intent);
					// 销毁当前界面
					activity.finish();
				} else {
					intoLoginActivity();
				}
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				// 处理访问超时异常
				if (timeout) {
					Toast.makeText(mContext, "连接超时,请稍等片刻!", Toast.LENGTH_SHORT)
							.show();
					intoLoginActivity();
				} else {
					boolean otherException = bundle
							.getBoolean("otherException");
					// 处理其他异常
					if (otherException) {
						Toast.makeText(mContext, "连接失败！", Toast.LENGTH_SHORT)
								.show();
						intoLoginActivity();
					} else {
						if (!neterror) {
							String ms = bundle.getString("msg");
							Toast.makeText(mContext, ms, Toast.LENGTH_SHORT)
									.show();
							// 登录失败则清空保存的用户名和密码
							clearSharePassword();
							intoLoginActivity();
						}
					}
				}
			}
		}
	};

	private Dialog proDialog;

	/**
	 * Handles only UPDATE_PROGRESS and uses notify, so createUpdateNotify must have run before any
	 * progress message arrives.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				notify.contentView.setProgressBar(R.id.update_progress, 100,
						msg.arg1, false);
				notify.contentView.setTextViewText(R.id.update_show, msg.arg1
						+ "%");
				nm.notify(NOTIFY_PROGRESS, notify);
				break;
			}
		};
	};

	/**
	 * Leaves mContext null, so no method that uses the context can run on this instance.
	 */
	public UpdateManager() {

	}

	/**
	 * apkUrl starts as the base URL of the update check; app_code is the name sent to the server
	 * and compared with its reply.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		this.apkUrl = mContext.getResources().getString(R.string.apkUrl);
		this.appname = mContext.getResources().getString(R.string.app_code);

	}

	public UpdateManager(Context context, Activity activity) {
		this.mContext = context;
		this.apkUrl = mContext.getResources().getString(R.string.apkUrl);
		this.appname = mContext.getResources().getString(R.string.app_code);
		this.activity = activity;

	}

	/**
	 * Sets only the context and message; apkUrl and appname stay unset.
	 */
	public UpdateManager(Context context, String updateMsg) {
		this.mContext = context;
		this.updateMsg = updateMsg;
	}

	/**
	 * 检测客户端是否有新版本
	 */
	public void checkUpdateInfo() {
		// The network call and any dialog run on this new thread, not on the caller's.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 组装url
				String param = "?appname=" + appname + "&systemtype="
						+ "android" + "&version="
						+ getVersionCode(mContext) + "&apilevel=" + apilevel;
				// The query is appended to apkUrl itself; for example appname "X" and version 12
				// give "?appname=X&systemtype=android&version=12&apilevel=8".
				apkUrl = apkUrl + param;
				Log.i(TAG, "update apkUrl=" + apkUrl);
				String checkRes = HttpUtil.executeHttpPost(apkUrl);
				// 处理请求返回结果为空
				if (checkRes == null) {
					Log.i("saas", "更新请求结果为空");
					Log.i("saas", "------------checkRes=null");
					Message message = new Message();
					Bundle bundle = new Bundle();
					// 设置返回网络访问异常
					bundle.putBoolean("isNetError", true);
					message.setData(bundle);
					loginHandler.sendMessage(message);
				} else {
					try {
						JSONObject json = new JSONObject(checkRes);
						// A missing "appname" key skips the update check and goes straight to
						// login, as does a present key with code other than 1 or a different name.
						int code = Integer.parseInt(json.get("code").toString());
						// A missing "code" key makes json.get throw JSONException, which is
						// handled below as otherException.
						if (json.has("appname")) {
							// Set whenever the reply names an app, even when no update follows;
							// ThreadDownApk uses it as the file name.
							saveFileName = json.get("appname").toString()
									+ ".apk";
							if (code == 1
									&& appname.equals(json.get("appname")
											.toString())) {
								// This worker thread needs a looper to build the dialog and run
								// its button callbacks. Looper.loop() below blocks this thread until a
								// button quits it.
								Looper.prepare();
								Log.i("apkUrl", apkUrl);
								int isForceUpgrade = Integer.parseInt(json.get(
										"isForceUpgrade").toString());
								// From here apkUrl holds the download link that ThreadDownApk
								// reads, not the check URL.
								apkUrl = json.get("upgrade").toString();
								String updateContent = json
										.getString("updateContent");
								Log.i(TAG, "update updateContent="
										+ updateContent);
								StringBuffer sbBuffer = new StringBuffer();
								if (!TextUtils.isEmpty(updateContent)) {
									// 转换更新的内容---增加换行符
									if (updateContent.contains("-")) {
										String[] updates = updateContent
												.split("-");
										for (int i = 0; i < updates.length; i++) {
											sbBuffer.append(updates[i]);
											if (i != updates.length - 1) {
												sbBuffer.append("\n");
											}
										}
									} else {
										sbBuffer.append(updateContent);
									}

								}
								updateMsg = sbBuffer.toString();
								// 0 means the user may skip the update; any other value shows the
								// dialog that cannot be cancelled.
								if (isForceUpgrade == 0) {
									showNoticeDialog();
								} else {
									showForceNoticeDialog();
								}
								// Blocks until a dialog button calls quit on this looper.
								Looper.loop();
							} else {
								// The looper is quit before loop() starts, so loop() returns at
								// once and the thread ends after initLogin.
								Looper.prepare();
								initLogin();
								Looper.myLooper().quit();
								Looper.loop();
							}
						} else {
							Looper.prepare();
							initLogin();
							Looper.myLooper().quit();
							Looper.loop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("otherException", true);
						message.setData(bundle);
						loginHandler.sendMessage(message);
					}
				}
			}
		}).start();

	}

	private void createUpdateNotify() {
		// The notification is posted before the download thread starts, so notify is set by the
		// time mHandler receives progress.
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.down_notify);
		notify = new Notification();
		// 点击消息栏,出发的事件处理,这里没有什么可处理的,所以什么都没做
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		notify.contentIntent = contentIntent;
		notify.contentView = contentView;
		notify.tickerText = "智管360开始下载更新";
		notify.icon = R.drawable.logo114;
		nm.notify(NOTIFY_PROGRESS, notify);

		// 开始下载安装包
		new Thread(new ThreadDownApk()).start();
	}

	/**
	 * 提示强制更新对话框
	 */
	private void showForceNoticeDialog() {
		// Captures the looper prepared in checkUpdateInfo so either button can end its loop.
		// Neither button calls initLogin, and the dialog cannot be cancelled.
		final Looper looper = Looper.myLooper();
		// 构造对话框
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createUpdateNotify();
				dialog.dismiss();
				looper.quit();
				SysApplication.getInstance().exit();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				looper.quit();
				SysApplication.getInstance().exit();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 提示用户更新对话框
	 */
	private void showNoticeDialog() {
		// Both buttons call initLogin, so login goes ahead whether or not the download was
		// started.
		final Looper looper = Looper.myLooper();
		// 构造对话框
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createUpdateNotify();
				dialog.dismiss();
				initLogin();
				looper.quit();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initLogin();
				dialog.dismiss();
				looper.quit();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package info cannot be read, and 0 is then sent as the version.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	/**
	 * 功能：登录
	 */
	private void initLogin() {
		// 取出保存在SharedPreferences中的用户名和密码
		SharedPreferences share = mContext.getSharedPreferences(SHARE_LOGIN_TAG,
				Activity.MODE_PRIVATE);
		// Empty strings are the defaults, so a missing or cleared entry leads to the login screen.
		userName = share.getString(SHARE_LOGIN_USERNAME, "");
		password = share.getString(SHARE_LOGIN_PASSWORD, "");
		// 这里加入网络请求来验证是否超时
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			// 调用线程进行登录
			startConnection();
		} else {
			intoLoginActivity();
		}
	}

	/**
	 * 功能: 超时重新连接测试
	 */
	public void startConnection() {
		Thread loginThread = new Thread(new LoginFailureHandler());
		loginThread.start();
	}

	/** 描述：登录失败处理*/
	class LoginFailureHandler implements Runnable {

		@Override
		public void run() {
			String validateURL = "https://saas.example/saas/security/userLoginMB.action";
			// 获得设备唯一标识
			String token = XGPushConfig.getToken(mContext);
			Map map = validateLocalLogin(userName, password, validateURL, token);
			// Every return path of validateLocalLogin sets "result", and every false result also
			// sets "isNetError", so both unboxings find a value.
			boolean flag = (Boolean) map.get("result");
			if (flag) {

				// 注册推送服务器
				registerXGPush(userName);
				// 正常登录
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				mContext.startActivity(intent);
				// 销毁当前界面
				activity.finish();
			} else {
				// 网络访问异常为true,请求结果失败为false
				boolean flag2 = (Boolean) map.get("isNetError");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNetError", flag2);
				bundle.putString("msg", (String) map.get("msg"));
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}

		}

	}

	private Map validateLocalLogin(String userName, String password,
			String validateUrl, String deviceToken) {

		Map re = new HashMap();
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("deviceToken", deviceToken));
		HttpClient httpClient = HttpClientHelper.getHttpClient();
		// 设置超时
		httpClient.getParams().setParameter("http.connection.timeout", 5000);
		HttpResponse response;
		try {

			HttpPost postMethod = new HttpPost(validateUrl);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			// 网络访问异常
			response = httpClient.execute(postMethod);
		} catch (Exception e1) {
			e1.printStackTrace();
			re.put("result", false);
			re.put("isNetError", true);
			return re;
		}
		try {
			String jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
			Gson gson = new Gson();
			// Gson turns JSON numbers into Double, which is why entId and userId are treated as
			// Double below.
			Map map = gson.fromJson(
					jsonStr,
					new TypeToken<Map<String, ?>>() {
					}.getType());
			// A missing "result" key throws here and ends in the catch at the bottom with the
			// data-error message.
			boolean flag = (Boolean) map.get("result");
			if (proDialog != null) {
				proDialog.dismiss();
			}

			// The body is parsed before the status is checked, so a non-JSON error page also ends
			// in the catch.
			if (response.getStatusLine().getStatusCode() == 200) {
				if (flag) {
					Map loginInfo = (Map) map.get("object");
					Double entId = (Double) loginInfo.get("entId");
					// 将登录用户id,保存到本地
					String id = loginInfo.get("userId").toString();
					// A numeric id arrives as a Double and keeps its whole value, e.g. 42.0 becomes
					// "42". A non-numeric id without "." makes indexOf return -1, substring throws,
					// and the catch below reports a data error.
					userId = loginInfo.get("userId") instanceof Double ? String
							.valueOf(((Double) loginInfo.get("userId")).longValue())
							: id.substring(0, id.indexOf("."));
					SharedPreferences sc = mContext.getSharedPreferences(
							"entId", Activity.MODE_PRIVATE);
					// entId is stored as a whole number; for example 7.0 is saved as "7".
					sc.edit().putString("userId", userId).commit();
					sc.edit()
							.putString("entId",
									entId.intValue() + "").commit();
					sc.edit().putString("userName", loginInfo.get("name") + "")
							.commit();
					sc.edit()
							.putString("admin", loginInfo.get("admin") + "")
							.commit();
					// 将JSESSIONID保存到本地
					for (Cookie cookie : ((AbstractHttpClient) httpClient)
							.getCookieStore().getCookies()) {
						String name = cookie.getName();
						String value = cookie.getValue();
						if ("JSESSIONID".equals(name)) {

							mContext.getSharedPreferences("cookie",
									Activity.MODE_PRIVATE).edit()
									.putString("JSESSIONID", value).commit();
						}
					}
					re.put("result", true);
					// 判断登录验证之后是否需要更改默认密码
					if (loginInfo.containsKey("password")
							&& loginInfo.get("password").equals("default")) {
						Looper.prepare();
						UIHelper.ToastMessage(mContext,
								R.string.change_default_password_toast,
								Toast.LENGTH_LONG);
						Intent intent = new Intent(mContext,
								UpdateDefaultPwdActivity.class);
						mContext.startActivity(intent);
						activity.finish();
						Looper.loop();
					}
					return re;
				} else {
					re.put("result", false);
					re.put("isNetError", false);
					re.put("msg", map.get("msg"));
				}
			} else {
				// 返回错误信息为空时使用默认提示
				if (map.get("msg") == null || "".equals(map.get("msg"))) {
					re.put("result", false);
					re.put("isNetError", false);
					re.put("msg", "服务器响应错误");
				} else {
					re.put("result", false);
					re.put("isNetError", false);
					re.put("msg", map.get("msg"));
				}
			}
		} catch (Exception e1) {
			re.put("result", false);
			re.put("isNetError", false);
			re.put("msg", "请求数据返回异常");
		}
		return re;
	}

	/**
	 * 描述： 清空SharePerference保存的用户名和密码信息
	 */
	private void clearSharePassword() {
		SharedPreferences share = mContext.getSharedPreferences(SHARE_LOGIN_TAG,
				Activity.MODE_PRIVATE);
		// Blanks the values rather than removing the keys; initLogin treats blank and missing
		// alike.
		share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
		share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
	}

	public void registerXGPush(String account) {
		Context context = mContext.getApplicationContext();
		XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
		// Sets the notification style under builder id 2 before registering the device with the
		// push service.
		build.setIcon(R.drawable.ic_launcher)// 设置通知栏图标
				.setSound(
						RingtoneManager.getActualDefaultRingtoneUri(
								mContext.getApplicationContext(),
								RingtoneManager.TYPE_NOTIFICATION))// 设置提示音
				.setDefaults(Notification.DEFAULT_ALL)
				.setFlags(Notification.FLAG_AUTO_CANCEL);// 点击后自动清除
		// 设置通知样式
		XGPushManager.setPushNotificationBuilder(mContext, 2, build);
		XGPushManager.registerPush(context);
		// The callbacks ignore both success and failure.
		XGPushManager.registerPush(mContext, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {

			}

			@Override
			public void onFail(Object data, int errCode, String msg) {

			}
		});
	}

	/**
	 * 描述：校验下载的安装包与当前应用包名及签名一致
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			// Reads the downloaded archive's package name and signatures without installing it.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// True only when the package names match and Arrays.equals finds the same signatures
			// in the same order; any exception gives false.
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void intoLoginActivity() {
		Intent intent_logIntent = new Intent(mContext, Login.class);
		// Opens Login and finishes the current activity.
		mContext.startActivity(intent_logIntent);
		activity.finish();

	}

	/**
	 * 描述：下载apk文件内部类
	 */
	protected class ThreadDownApk implements Runnable {

		@Override
		public void run() {
			// If the file cannot be created, nothing is downloaded and no error is reported.
			// The package is saved in this app's private folder, where no other app can replace
			// it between the signature check and the install.
			File file = FileUtils.createRealFile(mContext.getFilesDir().getPath(), saveFileName);
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				if (file != null) {
					URL url = new URL(apkUrl);
					conn = (HttpURLConnection) url.openConnection();
					// This is -1 when the server sends no length; then count is never below size
					// and progress goes straight to 100.
					int size = conn.getContentLength();
					System.out.println("-- 文件大小 -->" + size);
					in = conn.getInputStream();
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len, cur, progress = 0;
					float count = 0f;
					while ((len = in.read(buf)) != -1) {
						cur = 0;
						fos.write(buf, 0, len);
						count += len;
						// 设置进度百分比
						if (count < size) {
							// Example with size 2048: the first 1024 bytes give 50 and post 50; at
							// 2048 bytes progress becomes 100 and nothing more is posted.
							cur = Math.round((count / size) * 100);
						} else {
							progress = 100;
						}
						// Only rising percentages are posted, so at most 100 messages reach
						// mHandler.
						if (cur > progress) {
							progress = cur;
							Message msg = Message.obtain();
							msg.what = UPDATE_PROGRESS;
							msg.arg1 = progress;
							mHandler.sendMessage(msg);
						}
					}
					fos.close();
					in.close();
					// A package that fails the check is deleted and nothing is installed or
					// reported.
					if (!isSignedLikeInstalledApp(file)) {
						file.delete();
						return;
					}
					// Others may read it but not write it, so the installer can open it.
					file.setReadable(true, false);
					// Hands the file to the system package installer.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// On success the streams are already closed; closing them again here covers the
				// error paths.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	}
}
