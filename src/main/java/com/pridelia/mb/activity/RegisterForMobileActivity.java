/*
 * Registers a new account by phone number: the user types a username, an optional email, a phone
 * number, an SMS verification code and a password twice, and both buttons send requests to the
 * server off the UI thread. Tapping the code label checks the phone number, then disables the
 * label and starts the countdown timer before GetValidCodeTask asks the server to send a code; a
 * failed request stops the timer early so the user can try again. Tapping register runs the checks
 * in a fixed order and only then starts SendRegisterTask, which closes the screen when the server
 * reports success. The timer and the tasks share the code label, the progress dialog and the
 * inherited context.
 */
package com.pridelia.mb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.send.GetCodeSend;
import com.pridelia.mb.bean.send.RegisterPhoneSend;
import com.pridelia.mb.main.UiActivity;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.StringUtil;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

/**
 * 手机号码注册
 */
public class RegisterForMobileActivity extends BaseActivity implements OnClickListener {

	/**
	 * Input fields; every click handler reads them again and trims the text, so leading or
	 * trailing spaces never reach the server.
	 */
	EditText cet_phoneregisterfragment_username, cet_phoneregisterfragment_phone, cet_phoneregisterfragment_password,
			cet_phoneregisterfragment_ensurepassword, cet_phoneregisterfragment_verification, cet_phoneregisterfragment_email;
	private TextView tv_phoneregisterfragment_getverification;
	private Button btn_phoneregisterfragment_register;
	TextView tv_phoneregisterfragment_agreement;
	private CommonTitleBarView commonTitleBarView;
	/**
	 * Set only when the agreement label is tapped, then sent to UiActivity as the "pageFlag"
	 * extra.
	 */
	private String pageFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.phoneregisteractivity);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_registeractivity_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);
		commonTitleBarView.setLeftText(R.string.back_text);
		commonTitleBarView.setCenterText(R.string.register_text);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_phoneregisterfragment_getverification = (TextView) findViewById(R.id.tv_phoneregisterfragment_getverification);
		tv_phoneregisterfragment_getverification.setOnClickListener(this);
		btn_phoneregisterfragment_register = (Button) findViewById(R.id.btn_phoneregisterfragment_register);
		btn_phoneregisterfragment_register.setOnClickListener(this);
		cet_phoneregisterfragment_username = (EditText)findViewById(R.id.cet_phoneregisterfragment_username);
		cet_phoneregisterfragment_phone = (EditText)findViewById(R.id.cet_phoneregisterfragment_phone);
		cet_phoneregisterfragment_password = (EditText)findViewById(R.id.cet_phoneregisterfragment_password);
		cet_phoneregisterfragment_ensurepassword = (EditText)findViewById(R.id.cet_phoneregisterfragment_ensurepassword);
		cet_phoneregisterfragment_verification = (EditText)findViewById(R.id.cet_phoneregisterfragment_verification);
		tv_phoneregisterfragment_agreement = (TextView)findViewById(R.id.tv_phoneregisterfragment_agreement);
		cet_phoneregisterfragment_email = (EditText) findViewById(R.id.cet_phoneregisterfragment_email);
		// The anchor has an empty href and only gives the label link styling; the click listener
		// below is what opens the terms page.
		Spanned aa = Html.fromHtml("<a href=\"\">《服务条款》</a> ");
		tv_phoneregisterfragment_agreement.setText(aa);
		tv_phoneregisterfragment_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UiActivity.class);
				pageFlag = "fuwutiaokuan";
				intent.putExtra("pageFlag", pageFlag);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		backAnim();
	}

	/**
	 * timer is a field initializer, so it exists from construction and is never null here;
	 * cancelling it stops onTick and onFinish from updating the label after the screen is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Verification-code request: the phone number must be non-empty and pass
		// StringUtil.isMobile before anything is sent.
		case R.id.tv_phoneregisterfragment_getverification:
			// 获取验证码
			String phoneNum = cet_phoneregisterfragment_phone.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNum)){
				UIHelper.ToastMessage(context, "请输入手机号");
				cet_phoneregisterfragment_phone.setFocusable(true);
			} else if (!StringUtil.isMobile(phoneNum)) {
				UIHelper.ToastMessage(context, "请输入正确的手机号！", 0);
			} else {
				// The label is disabled and the countdown started before the request goes out, so
				// repeated taps cannot send a second code until onFinish or a failed
				// GetValidCodeTask turns it back on.
				tv_phoneregisterfragment_getverification.setEnabled(false);
				timer.start();
				showProgressDialog(context, R.string.submit_ing);
				// The same Constant.SMS_DESCR_REGISTERED value is passed to RegisterPhoneSend, so
				// the code request and the registration carry the same descriptor.
				GetCodeSend getCodeSend = new GetCodeSend(phoneNum, Constant.SMS_DESCR_REGISTERED);
				new GetValidCodeTask().execute(getCodeSend);
			}
			break;
		// Registration checks run in this order and stop at the first failure: username, email
		// format (only when an email was typed), phone, verification code, password length, then
		// confirmation.
		case R.id.btn_phoneregisterfragment_register:
			// 注册（发送参数到服务器端）
			String userName = cet_phoneregisterfragment_username.getText().toString().trim();
			if(TextUtils.isEmpty(userName)){
				UIHelper.ToastMessage(context, "请输入用户名");
				cet_phoneregisterfragment_username.setFocusable(true);
			}else{
				String email = cet_phoneregisterfragment_email.getText().toString().trim();
				// Email is optional: a non-empty value must pass StringUtil.isEmail, while an
				// empty one skips to the else branch below, which runs the same remaining checks.
				if(!TextUtils.isEmpty(email) ){
					if(!StringUtil.isEmail(email)){
						UIHelper.ToastMessage(context, "邮箱格式不对，请重新输入");
						cet_phoneregisterfragment_email.setFocusable(true);
					}else{
						String mobile = cet_phoneregisterfragment_phone.getText().toString().trim();
						if(TextUtils.isEmpty(mobile)){
							UIHelper.ToastMessage(context, "请输入手机号");
							cet_phoneregisterfragment_phone.setFocusable(true);
						}else if(!StringUtil.isMobile(mobile)){
							UIHelper.ToastMessage(context, "请输入正确的手机号！", 0);
						}else{
							String vaildCode = cet_phoneregisterfragment_verification.getText().toString().trim();
							if(TextUtils.isEmpty(vaildCode)){
								UIHelper.ToastMessage(context, "请输入验证码");
								cet_phoneregisterfragment_verification.setFocusable(true);
							}else{
								String password = cet_phoneregisterfragment_password.getText().toString().trim();
								if(TextUtils.isEmpty(password)){
									UIHelper.ToastMessage(context, "请输入密码");
									cet_phoneregisterfragment_password.setFocusable(true);
								}else if (password.length() > 20||password.length() < 8) {
									UIHelper.ToastMessage(context, "密码必须为8-20个字符");
									cet_phoneregisterfragment_password.setFocusable(true);
								}else{
									String confirmPassword = cet_phoneregisterfragment_ensurepassword.getText().toString().trim();
									if(TextUtils.isEmpty(confirmPassword)){
										UIHelper.ToastMessage(context, "请输入确认密码");
										cet_phoneregisterfragment_ensurepassword.setFocusable(true);
									}else if(!password.equals(confirmPassword)){
										UIHelper.ToastMessage(context, "两次输入密码不一致，请重新输入");
										cet_phoneregisterfragment_password.setText("");
										cet_phoneregisterfragment_ensurepassword.setText("");
									}else{
										showProgressDialog(context, R.string.submit_ing);
										// Arguments go in the order username, email, mobile, code,
										// password, descriptor; the confirmation is used only for
										// the local check and is not sent.
										RegisterPhoneSend registerPhoneSend = new RegisterPhoneSend(userName, email, mobile, vaildCode, password, Constant.SMS_DESCR_REGISTERED);
										new SendRegisterTask().execute(registerPhoneSend);
									}
								}
							}
						}
					}
				}else{
					// Same checks as the email branch; email here is the empty trimmed string and
					// is still passed to RegisterPhoneSend.
					String mobile = cet_phoneregisterfragment_phone.getText().toString().trim();
					if(TextUtils.isEmpty(mobile)){
						UIHelper.ToastMessage(context, "请输入手机号");
						cet_phoneregisterfragment_phone.setFocusable(true);
					}else if(!StringUtil.isMobile(mobile)){
						UIHelper.ToastMessage(context, "请输入正确的手机号！", 0);
					}else{
						String vaildCode = cet_phoneregisterfragment_verification.getText().toString().trim();
						if(TextUtils.isEmpty(vaildCode)){
							UIHelper.ToastMessage(context, "请输入验证码");
							cet_phoneregisterfragment_verification.setFocusable(true);
						}else{
							String password = cet_phoneregisterfragment_password.getText().toString().trim();
							if(TextUtils.isEmpty(password)){
								UIHelper.ToastMessage(context, "请输入密码");
								cet_phoneregisterfragment_password.setFocusable(true);
							}else if (password.length() > 20||password.length() < 8) {
								UIHelper.ToastMessage(context, "密码必须为8-20个字符");
								cet_phoneregisterfragment_password.setFocusable(true);
							}else{
								String confirmPassword = cet_phoneregisterfragment_ensurepassword.getText().toString().trim();
								if(TextUtils.isEmpty(confirmPassword)){
									UIHelper.ToastMessage(context, "请输入确认密码");
									cet_phoneregisterfragment_ensurepassword.setFocusable(true);
								}else if(!password.equals(confirmPassword)){
									UIHelper.ToastMessage(context, "两次输入密码不一致，请重新输入");
									cet_phoneregisterfragment_password.setText("");
									cet_phoneregisterfragment_ensurepassword.setText("");
								}else{
									showProgressDialog(context, R.string.submit_ing);
									RegisterPhoneSend registerPhoneSend = new RegisterPhoneSend(userName, email, mobile, vaildCode, password, Constant.SMS_DESCR_REGISTERED);
									new SendRegisterTask().execute(registerPhoneSend);
									
								}
							}
						}
					}
				}
			}
		default:
			break;
		}
	}

	/**
	 * 验证码间隔
	 */
	private CountDownTimer timer = new CountDownTimer(Constant.SMS_SEND_INTERVAL, 1000) {
		// Label shows whole seconds left by integer division, e.g. 59500 ms remaining gives 59500
		// / 1000 = 59.
		@Override
		public void onTick(long millisUntilFinished) {
			tv_phoneregisterfragment_getverification
					.setText("重新发送（" + millisUntilFinished / 1000 + "）");
		}	

		// When the interval runs out the label is clickable again and no longer shows a count.
		@Override
		public void onFinish() {
			tv_phoneregisterfragment_getverification.setEnabled(true);
			tv_phoneregisterfragment_getverification.setText("重新发送");
		}
	};

	/**
	 * 注册的服务端验证
	 */
	private class SendRegisterTask extends AsyncTask<RegisterPhoneSend, Void, BaseBean> {
		/**
		 * Carries an exception caught in doInBackground over to onPostExecute on the UI thread.
		 */
		AppException e;
		@Override
		protected BaseBean doInBackground(RegisterPhoneSend... params) {
			BaseBean baseBean = null;
			try {
				// The response from AppContext.netServer for the registration action is parsed by
				// gson into a BaseBean; an AppException leaves baseBean null.
				baseBean = gson.fromJson(
						AppContext.getInstance().netServer(params[0],
								"https://app-server.example/saas/moble/registerForMobilePhone.action"),
						BaseBean.class);
			} catch (AppException e) {
				e.printStackTrace();
				// The catch parameter shadows the field, so this.e is required to store it for
				// onPostExecute.
				this.e = e;
				AppException.network(e);
			}
			return baseBean;
		}
	
		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null result with a stored exception shows that exception's toast; a null result
			// without one shows nothing and leaves the form as it was.
			if (result == null) {
				if(e!=null){
					e.makeToast(context);
				}
			} else {
				// getResult false shows the server's message and keeps the form open for
				// corrections; true shows the register_submsg string and closes the screen.
				if (!result.getResult()) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.ToastMessage(context, R.string.register_submsg);
					finish();
					backAnim();
				}
			}
		}
	
	}

	/**
	 * 获取验证码
	 */
	private class GetValidCodeTask extends AsyncTask<GetCodeSend, Void, BaseBean> {
		/**
		 * Same role as in SendRegisterTask: passes a caught exception from the background thread
		 * to onPostExecute.
		 */
		AppException e;
		@Override
		protected BaseBean doInBackground(GetCodeSend... params) {
			BaseBean baseBean = null;
			try {
				// Same request and parsing path as registration, but aimed at the SMS validation
				// action with a GetCodeSend body.
				baseBean = gson.fromJson(
						AppContext.getInstance().netServer(params[0],
								"https://app-server.example/saas/moble/sendSmsValidation.action"),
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
			if (result == null) {
				//根据异常e来判断用户的问题
				if(e!=null){
					e.makeToast(context);
				}
				// The timer was started before the request; stopping it here and resetting the
				// label lets the user ask for a code again at once instead of waiting out the
				// interval.
				timer.cancel();
				tv_phoneregisterfragment_getverification.setEnabled(true);
				tv_phoneregisterfragment_getverification.setText("重新发送");
			} else {
				//根据服务器端返回的数据
				if (!result.getResult()) {
					// A server-side refusal is handled like a network failure: its message is
					// shown and the countdown is cut short.
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
					timer.cancel();
					tv_phoneregisterfragment_getverification.setEnabled(true);
					tv_phoneregisterfragment_getverification.setText("重新发送");
				} else {
					// On success the timer keeps running, so the label stays disabled until
					// onFinish.
					UIHelper.ToastMessage(context, result.getMsg());
				}
			}
		}
	}
}
