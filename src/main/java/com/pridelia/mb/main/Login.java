/*
 * Login screen that validates the two fields, then posts them with the push device token on a
 * worker thread. On success it stores the returned ids, the session cookie and the credentials in
 * shared preferences, then passes a result code to a main-thread Handler. The Handler chooses the
 * next screen: the main screen, a forced password change, or a toast with the server's or a
 * connection error text. The other buttons only open the register or password-recovery screens.
 */
package com.pridelia.mb.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pridelia.mb.activity.RegisterForMobileActivity;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.setup.UpdateDefaultPwdActivity;
import com.pridelia.mb.utils.HttpClientHelper;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.utils.UpdateManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.tencent.android.tpush.XGPushConfig;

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

/**
 * 登录页：账号密码登录，保存与UpdateManager相同的登录信息；注册、找回密码入口
 */
public class Login extends Activity implements View.OnClickListener {
	/**
	 * Preference file and keys for the remembered login; onCreate reads the username back from the
	 * same keys the worker writes.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	private EditText login_username, login_password;
	private Dialog mLoading;
	private String userName, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SysApplication.getInstance().addActivity(this);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		// Prefills the last successful username, or nothing on first run.
		login_username.setText(getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE).getString(SHARE_LOGIN_USERNAME, ""));
		int[] ids = { R.id.login_btn, R.id.login_register, R.id.login_register_email, R.id.login_register_phone,
				R.id.login_findpwd_phone, R.id.login_findpwd_email };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// The trimmed values are both checked and sent, so surrounding spaces never reach the
			// server.
			userName = login_username.getText().toString().trim();
			password = login_password.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				UIHelper.ToastMessage(this, "请输入用户名");
			} else if (TextUtils.isEmpty(password)) {
				UIHelper.ToastMessage(this, "请输入密码");
			} else {
				mLoading = LoadingDialog.createLoadingDialog(this, "登录中...");
				mLoading.show();
				// The fields are assigned before start(), so the worker thread sees them.
				new Thread(loginRun).start();
			}
			break;
		// The fully qualified targets are in the activity package and keep Login open; the
		// unqualified ones resolve to this package and finish Login.
		case R.id.login_register:
			startActivity(new Intent(this, com.pridelia.mb.activity.RegisterActivity.class));
			break;
		case R.id.login_register_email:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.login_register_phone:
			startActivity(new Intent(this, RegisterForMobileActivity.class));
			break;
		case R.id.login_findpwd_phone:
			startActivity(new Intent(this, com.pridelia.mb.activity.FindPasswordActivity.class));
			break;
		case R.id.login_findpwd_email:
			startActivity(new Intent(this, FindPasswordActivity.class));
			finish();
			break;
		}
	}

	/** 登录请求（与UpdateManager相同的接口和保存项） */
	private Runnable loginRun = new Runnable() {
		@Override
		public void run() {
			// msg.what stays 0 unless login succeeds, so the handler's last branch shows msg.obj.
			Message msg = handler.obtainMessage();
			try {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("userName", userName));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("deviceToken", XGPushConfig.getToken(Login.this)));
				HttpClient httpClient = HttpClientHelper.getHttpClient();
				HttpPost post = new HttpPost("https://saas.example/saas/security/userLoginMB.action");
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(post);
				Map map = new Gson().fromJson(EntityUtils.toString(response.getEntity(), "utf-8"),
						new TypeToken<Map<String, ?>>() {
						}.getType());
				// Parsing into Map<String, ?> yields Boolean for JSON true or false and Double for
				// every number, hence the casts; a missing field throws and ends in the catch.
				if ((Boolean) map.get("result")) {
					Map loginInfo = (Map) map.get("object");
					SharedPreferences.Editor sc = getSharedPreferences("entId", MODE_PRIVATE).edit();
					// Ids arrive as Double, so 15.0 is stored as "15" through intValue.
					sc.putString("userId", ((Double) loginInfo.get("userId")).intValue() + "");
					sc.putString("entId", ((Double) loginInfo.get("entId")).intValue() + "");
					// A missing name or admin is stored as the text "null".
					sc.putString("userName", loginInfo.get("name") + "");
					sc.putString("admin", loginInfo.get("admin") + "").commit();
					// Copies the session cookie for later requests; the cast needs the shared
					// client to be an AbstractHttpClient, and any other type throws into the
					// catch.
					for (Cookie cookie : ((AbstractHttpClient) httpClient).getCookieStore().getCookies()) {
						if ("JSESSIONID".equals(cookie.getName())) {
							getSharedPreferences("cookie", MODE_PRIVATE).edit()
									.putString("JSESSIONID", cookie.getValue()).commit();
						}
					}
					getSharedPreferences(SHARE_LOGIN_TAG, MODE_PRIVATE).edit().putString(SHARE_LOGIN_USERNAME, userName)
							.putString(SHARE_LOGIN_PASSWORD, password).commit();
					// A server password value of "default" selects code 2, the forced password
					// change.
					msg.what = "default".equals(loginInfo.get("password")) ? 2 : 1;
				} else {
					msg.obj = map.get("msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a missing field or a failed cast, shows this text.
				msg.obj = "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!";
			}
			// Sent on every path, so the handler always dismisses the loading dialog.
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoading != null) {
				mLoading.dismiss();
			}
			if (msg.what == 1) {
				// 注册推送服务器，进入主界面
				new UpdateManager(Login.this).registerXGPush(userName);
				startActivity(new Intent(Login.this, MainActivity.class));
				// Both success branches finish Login, removing it from the back stack.
				finish();
			} else if (msg.what == 2) {
				UIHelper.ToastMessage(Login.this, R.string.change_default_password_toast, Toast.LENGTH_LONG);
				startActivity(new Intent(Login.this, UpdateDefaultPwdActivity.class));
				finish();
			} else {
				// Code 0 shows the server's msg or the connection text.
				UIHelper.ToastMessage(Login.this, (String) msg.obj);
			}
		}
	};
}
