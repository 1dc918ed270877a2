/*
 * Runs a sign-up screen that registers a user by phone number. initView connects the inflated
 * layout's fields and buttons to onClick, which checks the input and then starts one of two
 * AsyncTasks. Asking for a code disables the code button and starts a countdown before
 * GetValidCodeTask posts the number. A refused request stops the countdown and frees the button
 * again. The register button runs SendRegisterTask after checking the name, phone, code and
 * matching passwords, and success finishes the host activity. Both tasks parse the reply with the
 * shared gson into a BaseBean and report failures by toast.
 */
package com.pridelia.mb.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.bean.send.GetCodeSend;
import com.pridelia.mb.bean.send.RegisterPhoneSend;
import com.pridelia.mb.main.UiActivity;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.StringUtil;
import com.pridelia.mb.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.saas.mainpage.R;

public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_phoneregisterfragment_getverification;
	private Button btn_phoneregisterfragment_register;
	EditText cet_phoneregisterfragment_username;
	EditText cet_phoneregisterfragment_phone;
	EditText cet_phoneregisterfragment_password;
	EditText cet_phoneregisterfragment_ensurepassword;
	EditText cet_phoneregisterfragment_verification;
	TextView tv_phoneregisterfragment_agreement;

	/**
	 * Set only when the agreement text is tapped, then sent to UiActivity under the extra key
	 * pageFlag.
	 */
	private String pageFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The toasts, dialogs, intents and the final finish() in both tasks all use this stored
		// activity.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// gson is created before any task can run, because tasks start only from clicks on views
		// inflated here.
		gson = new Gson();
		View view = inflater.inflate(R.layout.phoneregisterfragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		tv_phoneregisterfragment_getverification = (TextView) view
				.findViewById(R.id.tv_phoneregisterfragment_getverification);
		tv_phoneregisterfragment_getverification.setOnClickListener(this);
		btn_phoneregisterfragment_register = (Button) view
				.findViewById(R.id.btn_phoneregisterfragment_register);
		btn_phoneregisterfragment_register.setOnClickListener(this);

		cet_phoneregisterfragment_username = (EditText) view
				.findViewById(R.id.cet_phoneregisterfragment_username);
		cet_phoneregisterfragment_phone = (EditText) view
				.findViewById(R.id.cet_phoneregisterfragment_phone);
		cet_phoneregisterfragment_password = (EditText) view
				.findViewById(R.id.cet_phoneregisterfragment_password);
		cet_phoneregisterfragment_ensurepassword = (EditText) view
				.findViewById(R.id.cet_phoneregisterfragment_ensurepassword);
		cet_phoneregisterfragment_verification = (EditText) view
				.findViewById(R.id.cet_phoneregisterfragment_verification);
		tv_phoneregisterfragment_agreement = (TextView) view
				.findViewById(R.id.tv_phoneregisterfragment_agreement);

		// The anchor only styles the text; the click listener set below is what opens the terms
		// page.
		Spanned agreement = Html.fromHtml("<a href=\"\">《服务条款》</a> ");
		tv_phoneregisterfragment_agreement.setText(agreement);
		tv_phoneregisterfragment_agreement
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, UiActivity.class);
						pageFlag = "fuwutiaokuan";
						intent.putExtra("pageFlag", pageFlag);
						startActivity(intent);

					}
				});
	}

	/**
	 * The timer ticks once per second across Constant.SMS_SEND_INTERVAL. Its callbacks write to
	 * the code TextView, which exists only after initView, so start() must not run before the view
	 * is built; onClick only runs from that view.
	 */
	private CountDownTimer timer = new CountDownTimer(Constant.SMS_SEND_INTERVAL,
			1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds: 45300 ms left shows 45, and 999 ms left shows
			// 0.
			tv_phoneregisterfragment_getverification.setText("重新发送（"
					+ millisUntilFinished / 1000 + "）");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is usable again so the user can ask for another
			// code.
			tv_phoneregisterfragment_getverification.setEnabled(true);
			tv_phoneregisterfragment_getverification.setText("重新发送");
		}
	};

	@Override
	public void onDestroyView() {
		// Cancelling here stops later ticks from writing to the TextView of a view that is already
		// destroyed.
		timer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty number is checked before the format check, so each case gets its own message.
		// Either failure leaves the timer and the button untouched.
		case R.id.tv_phoneregisterfragment_getverification: {
			String phoneNum = cet_phoneregisterfragment_phone.getText()
					.toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				UIHelper.ToastMessage(activity, "请输入手机号");
				cet_phoneregisterfragment_phone.setFocusable(true);
				break;
			} else if (!StringUtil.isMobile(phoneNum)) {
				UIHelper.ToastMessage(activity, "请输入正确的手机号！",
						Toast.LENGTH_SHORT);
				break;
			}
			// The button is disabled and the timer started before the request, so repeated taps
			// cannot send it twice while it is in flight. GetValidCodeTask undoes both if the
			// server refuses.
			tv_phoneregisterfragment_getverification.setEnabled(false);
			timer.start();
			showProgressDialog(activity, R.string.submit_ing);
			GetCodeSend getCodeSend = new GetCodeSend(phoneNum,Constant.SMS_DESCR_REGISTERED);
			new GetValidCodeTask().execute(getCodeSend);

			break;
		}
		case R.id.btn_phoneregisterfragment_register: {
			// The checks run in order: username, phone, code, password, confirmation. The first
			// failure shows a toast and breaks, so only one message appears per tap.
			String userName = cet_phoneregisterfragment_username.getText()
					.toString().trim();
			if (TextUtils.isEmpty(userName)) {
				UIHelper.ToastMessage(activity, "请输入用户名");
				cet_phoneregisterfragment_username.setFocusable(true);
				break;
			}
			String mobile = cet_phoneregisterfragment_phone.getText()
					.toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				UIHelper.ToastMessage(activity, "请输入手机号");
				cet_phoneregisterfragment_phone.setFocusable(true);
				break;
			} else if (!StringUtil.isMobile(mobile)) {
				UIHelper.ToastMessage(activity, "请输入正确的手机号！",
						Toast.LENGTH_SHORT);
				break;
			}
			String vaildCode = cet_phoneregisterfragment_verification.getText()
					.toString().trim();
			if (TextUtils.isEmpty(vaildCode)) {
				UIHelper.ToastMessage(activity, "请输入验证码");
				cet_phoneregisterfragment_verification.setFocusable(true);
				break;
			}

			String password = cet_phoneregisterfragment_password.getText()
					.toString().trim();
			if (TextUtils.isEmpty(password)) {
				UIHelper.ToastMessage(activity, "请输入密码");
				cet_phoneregisterfragment_password.setFocusable(true);
				break;
			} else if (password.length() > 20 || password.length() < 8) {
				UIHelper.ToastMessage(activity, "密码必须为8-20个字符");
				cet_phoneregisterfragment_password.setFocusable(true);
				break;
			}
			String confirmPassword = cet_phoneregisterfragment_ensurepassword
					.getText().toString().trim();
			if (TextUtils.isEmpty(confirmPassword)) {
				UIHelper.ToastMessage(activity, "请输入确认密码");
				cet_phoneregisterfragment_ensurepassword.setFocusable(true);
				break;
			} else if (!password.equals(confirmPassword)) {
				UIHelper.ToastMessage(activity, "两次输入密码不一致，请重新输入");
				// On a mismatch both password fields are cleared, so the user types the pair again
				// from scratch.
				cet_phoneregisterfragment_password.setText("");
				cet_phoneregisterfragment_ensurepassword.setText("");
				break;
			}
			showProgressDialog(activity, R.string.submit_ing);
			// The request is tagged with the same SMS_DESCR_REGISTERED purpose as the code
			// request, so it matches the code that was sent for sign-up.
			new SendRegisterTask().execute(new RegisterPhoneSend(userName, "", mobile, vaildCode, password, Constant.SMS_DESCR_REGISTERED));
			break;
		}
		}
	}

	private class GetValidCodeTask extends
			AsyncTask<GetCodeSend, Void, BaseBean> {
		/**
		 * The background thread stores the failure here, and onPostExecute reads it on the UI
		 * thread to pick the toast.
		 */
		AppException e;

		@Override
		protected BaseBean doInBackground(GetCodeSend... params) {
			BaseBean result = null;
			try {
				String json = AppContext.getInstance().netServer(
						params[0],"https://app.example/saas/moble/sendSmsValidation.action");
				// A malformed reply throws JsonSyntaxException, which is caught below and wrapped
				// as a network AppException.
				result = gson.fromJson(json, BaseBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
				this.e = AppException.network(ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null result means no bean was parsed; a toast is shown only if an exception was
			// captured.
			if (result == null) {
				if (e != null) {
					e.makeToast(activity);
				}
			} else if (!result.getResult()) {
				Toast.makeText(activity, result.getMsg(),
						Toast.LENGTH_SHORT).show();
				// When the server refuses the request, the countdown is stopped and the button is
				// reset at once so the user can retry.
				timer.cancel();
				tv_phoneregisterfragment_getverification.setEnabled(true);
				tv_phoneregisterfragment_getverification
						.setText("重新发送");
			} else {
				//验证码发送成功
				UIHelper.ToastMessage(activity, result.getMsg());
			}
		}
	}

	private class SendRegisterTask extends
			AsyncTask<RegisterPhoneSend, Void, BaseBean> {

		/**
		 * Same role as in GetValidCodeTask: a failure stored on the worker thread for
		 * onPostExecute.
		 */
		AppException e;

		@Override
		protected BaseBean doInBackground(RegisterPhoneSend... params) {
			BaseBean result = null;
			try {
				String json = AppContext
						.getInstance()
						.netServer(params[0],
								"https://app.example/saas/moble/registerForMobilePhone.action");
				// A parse failure is handled the same way as in GetValidCodeTask.
				result = gson.fromJson(json, BaseBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			} catch (JsonSyntaxException ex) {
				ex.printStackTrace();
				this.e = AppException.network(ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == null) {
				if (e != null) {
					e.makeToast(activity);
				}
			} else if (!result.getResult()) {
				Toast.makeText(activity, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			} else {
				UIHelper.ToastMessage(activity,
						R.string.register_submsg);
				// Only on a successful reply is the host activity finished, followed by backAnim.
				activity.finish();
				backAnim();
			}
		}
	}
}
