/*
 * Registration screen that reads a user name, an email and the password twice, checks them in a
 * fixed order, and posts name, email and password to the register endpoint on a pool thread.
 * regitserSubListener hands the fragment's handler to HttpPostThread, and handleMessage then reads
 * whatever message arrives: a NetError flag or an empty obj counts as failure, and a JSON string
 * in obj is parsed into msgResult and shown in a dialog. After a successful reply, the dialog's
 * button opens UiActivity with pageFlag "mail" and finishes the host activity. The button
 * background switches to shape6 while a request runs and goes back to shape7 when it fails.
 */
package com.pridelia.mb.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.main.UiActivity;
import com.pridelia.mb.net.ThreadPoolUtils;
import com.pridelia.mb.thread.HttpPostThread;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.ValidateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.util.HashMap;
import java.util.Map;

public class EmailRefisterFragment extends BaseFragment {
	protected static final String TAG = null;
	private EditText username;
	private EditText email;
	private EditText password;
	private EditText repassword;
	private LinearLayout regitser_btn;
	Context context;
	private TextView decoration;
	private Dialog mLoading;
	private String pageFlag;
	/**
	 * Holds the last parsed server reply, filled in handleMessage; the code reads the String under
	 * "msg" and the Boolean under "result".
	 */
	private Map msgResult = null;
	/**
	 * Same preferences file name that MenuLeftFragment uses for saved login credentials, so the
	 * four register keys below live beside those login keys.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_REGITSER_USERNAME = "MAP_RESTER_USERNAME";
	private String SHARE_REGITSER_USEREmail = "MAP_RESTER_USEREmail";
	private String SHARE_REGITSER_PASSWORD = "MAP_RESTER_PASSWORD";
	private String SHARE_REGITSER_REPASSWORD = "MAP_RESTER_REPASSWORD";
	/**
	 * Bounds for the password length check and its toast text: 7 characters fails, 8 through 20
	 * pass, and 21 fails.
	 */
	public final int MAX_LENGTH = 20;// 字符串最大长度
	public final int MIN_LENGTH = 8;// 字符串最小长度
	public int Rest_Length = 0;// 剩余长度
	public String sInputFormat, sFinalInput;// 输入内容格式

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.registernew, null);
		// activity is set in onAttach, which the framework runs before onCreateView, so it is not
		// null here.
		context = activity;
		initView(view);
		initEvent();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@SuppressLint("ResourceAsColor")
	public void initView(View view) {
		username = (EditText) view.findViewById(R.id.username);
		email = (EditText) view.findViewById(R.id.email);
		password = (EditText) view.findViewById(R.id.password);
		repassword = (EditText) view.findViewById(R.id.repassword);
		regitser_btn = (LinearLayout) view
				.findViewById(R.id.regitser_btn);
		decoration = (TextView) view.findViewById(R.id.decoration);
		// The anchor only gives the text link styling; the click itself is handled by the listener
		// that initEvent sets on decoration.
		Spanned textView = Html.fromHtml("<a href=\"\">《服务条款》</a> ");
		decoration.setText(textView);

	}

	@SuppressLint("HandlerLeak")
	public void initEvent() {
		decoration.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(activity, UiActivity.class);
				// The pageFlag extra tells UiActivity which page to open; this same field is set
				// to "mail" after a successful registration.
				pageFlag = "fuwutiaokuan";
				intent.putExtra("pageFlag", pageFlag);
				startActivity(intent);

			}

		});
		regitser_btn.setOnClickListener(new OnClickListener() {
			// This is per listener. The first click always passes because lastClick starts at 0.
			// Any click within 5000 ms of the last sent request is dropped; a click that fails
			// validation starts no such window.
			long lastClick = 0;

			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick > 5000) {
					final String name = username.getText().toString().trim();
					final String mail = email.getText().toString().trim();
					final String password1 = password.getText().toString()
							.trim();
					final String repassword1 = repassword.getText().toString()
							.trim();

					// The four register keys are blanked on every click that passes the 5 s check,
					// before validation runs, so they are cleared even when a field is rejected.
					SharedPreferences share = activity.getSharedPreferences(
							SHARE_LOGIN_TAG, activity.MODE_PRIVATE);

					share.edit().putString(SHARE_REGITSER_USERNAME, "")
							.commit();
					share.edit().putString(SHARE_REGITSER_USEREmail, "")
							.commit();
					share.edit().putString(SHARE_REGITSER_PASSWORD, "")
							.commit();
					share.edit().putString(SHARE_REGITSER_REPASSWORD, "")
							.commit();

					// Only the first failing check shows a toast; for example, passwords "abc" and
					// "abd" report the mismatch, not the length, because the equality test comes
					// before the length test.
					if (name == null || "".equals((name.trim()))) {
						CommUtils.showToast("请输入用户名!");
					} else if ((mail == null || "".equals((mail.trim())))) {
						CommUtils.showToast("请输入邮箱！");
					} else if ((password1 == null || "".equals((password1
							.trim())))) {
						CommUtils.showToast("请输入密码！");
					} else if (repassword1 == null
							|| "".equals((repassword1.trim()))) {
						CommUtils.showToast("请再次输入密码！");
					} else if (!password1.equals(repassword1)) {
						CommUtils.showToast("两次密码输入不一致！");
					} else if (password1.length() > MAX_LENGTH
							|| password1.length() < MIN_LENGTH) {
						CommUtils.showToast("密码长度为" + MIN_LENGTH + "-"
								+ MAX_LENGTH + "个字符！");
					} else if ((mail != null && !ValidateUtils.isEmail(mail))) {
						CommUtils.showToast("邮箱格式不正确!");
					} else if (!ValidateUtils.rangeLength(password1, 8, 20)) {
						CommUtils.showToast("密码长度不正确!");
					} else {
						// shape6 marks the button while the request is pending; the handler sets
						// shape7 again on the failure paths.
						regitser_btn
								.setBackgroundResource(R.drawable.shape6);
						lastClick = System.currentTimeMillis();
						// The repeated password is only compared locally and is not sent.
						Map paramMap = new HashMap();
						paramMap.put("name", name);
						paramMap.put("email", mail);
						paramMap.put("password", password1);
						regitserSubListener(paramMap);						
					}
				}
			}
		});
	}

	public void regitserSubListener(Map paraMap) {

		// With no network, a NetError message goes straight to the handler, so the UI takes the
		// same path as a failed request and no loading dialog is created.
		if (!NetWorkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);

		} else {
			mLoading = LoadingDialog.createLoadingDialog(activity, "加载中...");
			mLoading.show();
			ThreadPoolUtils.execute(new HttpPostThread(handler,
					"https://app-server.example/saas/moble/register.action", paraMap, activity));
		}
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * fragment, and handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// getBoolean returns false when the key is absent, so every message without NetError
			// takes the else branch.
			boolean neterror = msg.getData().getBoolean("NetError");
			if (neterror) {
				if (mLoading != null) {
					mLoading.dismiss();
				}
				CommUtils.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
				regitser_btn.setBackgroundResource(R.drawable.shape7);
			} else {
				if (mLoading != null) {
					mLoading.dismiss();
				}
				if (msg.obj != null) {
					Gson gson = new Gson();
					// The reply must be a JSON object such as {"result":true,"msg":"..."}; Gson
					// maps a JSON boolean to Boolean, which the cast below relies on.
					msgResult = gson.fromJson((String) msg.obj,
							new TypeToken<Map<String, ?>>() {
							}.getType());
					String sm = (String) msgResult.get("msg");
					boolean tag = (Boolean) msgResult.get("result");
					CustomDialog.Builder builder = new CustomDialog.Builder(activity);
					builder.setTitle("提示");
					builder.setMessage(sm);
					if (tag == true) {
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Opening UiActivity and finishing the host activity means
										// Back does not return to the filled-in form.
										pageFlag = "mail";
										Intent intent = new Intent(activity,
												UiActivity.class);
										intent.putExtra("pageFlag", pageFlag);
										startActivity(intent);
										activity.finish();
									}
								});
					} else {
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Restoring shape7 lets the user try again once 5 s have
										// passed since the last request was sent.
										if (dialog != null) {
											dialog.dismiss();
											regitser_btn.setBackgroundResource(R.drawable.shape7);
										}
									}

								});
					}

					builder.create().show();
				} else {
					if (mLoading != null) {
						mLoading.dismiss();
					}
					CommUtils.showToast("连接失败!");
					regitser_btn.setBackgroundResource(R.drawable.shape7);// 按钮背景颜色
				}
			}

		}
	};

	/**
	 * Only the ASCII space character is removed, so "a b c" gives "abc" but tabs stay; str must
	 * not be null.
	 */
	public String removeAllSpace(String str) {
		String tmpstr = str.replace(" ", "");
		return tmpstr;
	}

}
