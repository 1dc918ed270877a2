/*
 * Lets the user set a new password for the phone number passed in the "mobilePhone" intent extra.
 * Clicking the submit layout checks that the new password is 8 to 20 characters and matches its
 * confirmation, then ChangePasswordTask sends the phone number and new password to the server in
 * the background. A successful reply shows the server's message and leaves the screen through
 * onBackPressed; a failure shows a toast and keeps the form.
 */
package com.pridelia.mb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.send.ChangePwdByMoibleSend;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

public class SetPasswordActivity extends BaseActivity {

	private EditText newpwd, confirmnewpwd;
	private LinearLayout submit;
	/**
	 * Null when the starting intent has no "mobilePhone" extra, since getStringExtra returns null
	 * for a missing key; it is sent as is.
	 */
	String mobilePhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setnewpassword);
		mobilePhone = getIntent().getStringExtra("mobilePhone");
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		backAnim();
	}

	public void initView() {
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE,
				View.VISIBLE, View.GONE, View.GONE);
		commonTitleBarView.setCenterText(R.string.reset_password);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		newpwd = (EditText) findViewById(R.id.newpwd);
		confirmnewpwd = (EditText) findViewById(R.id.confirmnewpwd);
		submit = (LinearLayout) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is not trimmed here, so spaces count toward the length and must match
				// in the confirmation.
				String newpassword = newpwd.getText().toString();
				if (TextUtils.isEmpty(newpassword)) {
					UIHelper.ToastMessage(context, "新密码不能为空");
				} else if (newpassword.length() > 20 ||newpassword.length() < 8) {
					UIHelper.ToastMessage(context, "新密码长度必须为8-20个字符");
				} else {
					String confpassword = confirmnewpwd.getText().toString();
					if (TextUtils.isEmpty(confpassword)) {
						UIHelper.ToastMessage(context, "确认密码不能为空");
					} else if (!newpassword.equals(confpassword)) {
						UIHelper.ToastMessage(context,
								"两次输入密码不一致,请重新输入");
						newpwd.setText("");
						confirmnewpwd.setText("");
					} else {
						showProgressDialog(context, R.string.submit_ing);
						ChangePwdByMoibleSend changePwdByMoibleSend = new ChangePwdByMoibleSend(mobilePhone, newpassword);
						new ChangePasswordTask().execute(changePwdByMoibleSend);
					}
				}
			}
		});
	}
	/**
	 * Removes only the plain space character; tabs and other whitespace stay.
	 */
	public String removeAllSpace(String str){  
		String tmpstr = str.replace(" ", "");
		return tmpstr;  
	}

	private class ChangePasswordTask extends AsyncTask<ChangePwdByMoibleSend, Void, BaseBean> {
		/**
		 * Holds an exception caught in doInBackground for onPostExecute to show.
		 */
		AppException e;

		@Override
		protected BaseBean doInBackground(ChangePwdByMoibleSend... params) {
			BaseBean baseBean = null;
			try {
				baseBean = gson.fromJson(
						AppContext.getInstance().netServer(params[0],
								"https://app-server.example/saas/moble/userEitdpwdByMobilePhone.action"),
						BaseBean.class);
			} catch (AppException e) {
				e.printStackTrace();
				this.e = e;
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null result with no stored exception shows nothing and the user stays on the form.
			if (result == null) {
				if(e!=null){
					e.makeToast(context);
				}
			} else {
				if (!result.getResult()) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.ToastMessage(context, result.getMsg());
					// On success the screen is closed through onBackPressed, which also plays
					// backAnim.
					onBackPressed();
				}
			}
		}
	}
}
