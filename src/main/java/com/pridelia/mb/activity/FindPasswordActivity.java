/*
 * Phone-based password recovery: the user asks for an SMS code, then submits phone and code for
 * checking before moving to SetPasswordActivity. Each step checks the phone field locally, then
 * runs its own AsyncTask that posts to the server and parses the reply as a BaseBean. The get-code
 * button is disabled and the countdown timer started before the request goes out; a failed request
 * cancels the timer and re-enables the button at once. A confirmed code opens SetPasswordActivity
 * with the phone number and finishes this screen.
 */
package com.pridelia.mb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.send.GetCodeSend;
import com.pridelia.mb.bean.send.ValidCodeSend;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.StringUtil;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
	Context context;
	private static final String TAG = FindPasswordActivity.class.getName();
	TextView tv_phoneregisterfragment_getverification;
	EditText cet_phoneregisterfragment_phone;
	EditText cet_phoneregisterfragment_verification;
	Button btn_findpasswordbyphone_submit;

	/**
	 * Counts down Constant.SMS_SEND_INTERVAL in one-second ticks; a tick at 59500 ms left shows 59
	 * because of integer division. onFinish is the only path that re-enables the button after a
	 * successful send.
	 */
	private CountDownTimer timer = new CountDownTimer(Constant.SMS_SEND_INTERVAL, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tv_phoneregisterfragment_getverification.setText("重新发送（" + millisUntilFinished / 1000 + "）");
		}

		@Override
		public void onFinish() {
			tv_phoneregisterfragment_getverification.setEnabled(true);
			tv_phoneregisterfragment_getverification.setText("重新发送");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.findpasswordbyphone);
		initView();
	}

	private void initView() {
		commonTitleBarView=(CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		commonTitleBarView.setCenterText(R.string.validmobilephone_text);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.onBackPressed();
			}
		});

		tv_phoneregisterfragment_getverification=(TextView) findViewById(R.id.tv_phoneregisterfragment_getverification);
		tv_phoneregisterfragment_getverification.setOnClickListener(this);
		cet_phoneregisterfragment_phone=(EditText) findViewById(R.id.cet_phoneregisterfragment_phone);
		cet_phoneregisterfragment_verification=(EditText) findViewById(R.id.cet_phoneregisterfragment_verification);
		btn_findpasswordbyphone_submit=(Button)findViewById(R.id.btn_findpasswordbyphone_submit);
		btn_findpasswordbyphone_submit.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		backAnim();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer touch the views of a destroyed screen.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		GetCodeSend getCodeSend;
		switch(v.getId()){
		
			case R.id.tv_phoneregisterfragment_getverification:
					String phoneNum = cet_phoneregisterfragment_phone.getText().toString().trim();
					if (TextUtils.isEmpty(phoneNum)) {
						UIHelper.ToastMessage(context, "请输入手机号");
						cet_phoneregisterfragment_phone.setFocusable(true);
						break;
					}
					if (!StringUtil.isMobile(phoneNum)) {
						UIHelper.ToastMessage(context,"请输入正确的手机号！", 0);
						break;
					}
					// The button is locked and the countdown started before the reply arrives, so
					// repeated taps cannot send more requests while one is pending.
					tv_phoneregisterfragment_getverification.setEnabled(false);
					timer.start();//开始计时
					//请求获取验证码
					showProgressDialog(context, R.string.submit_ing);
					// Both requests use Constant.SMS_DESCR_FINDPASSWORD, so the code checked on
					// submit matches the one requested here.
					getCodeSend=new GetCodeSend(phoneNum, Constant.SMS_DESCR_FINDPASSWORD);
					new GetValidCodeTask().execute(getCodeSend);
				break;
			case R.id.btn_findpasswordbyphone_submit:
				String mobilePhone = cet_phoneregisterfragment_phone.getText().toString().trim();
				// 手机号码验证
				if (TextUtils.isEmpty(mobilePhone)) {
					UIHelper.ToastMessage(context, "请输入手机号");
					cet_phoneregisterfragment_phone.setFocusable(true);
					break;
				}
				// The same phone checks run again on submit, since the number may have been edited
				// after the code was sent.
				if (!StringUtil.isMobile(mobilePhone)) {
					UIHelper.ToastMessage(context, "请输入正确的手机号！", 0);
					break;
				}
				String vaildCode= cet_phoneregisterfragment_verification.getText().toString().trim();
				if (TextUtils.isEmpty(vaildCode)) {
					UIHelper.ToastMessage(context, "请输入验证码");
					cet_phoneregisterfragment_verification.setFocusable(true);
					break;
				}
				//验证验证码是否正确
				showProgressDialog(context, R.string.submit_ing);
				// The code is sent together with the phone number and purpose so the server can
				// check it against the code it sent.
				ValidCodeSend validCodeSend=new ValidCodeSend(mobilePhone, Constant.SMS_DESCR_FINDPASSWORD,vaildCode);
				new ValidCodeTask().execute(validCodeSend);
				break;
		}
	}
	//请求发送验证码
	private class GetValidCodeTask extends AsyncTask<GetCodeSend,Void,BaseBean> {
		AppException e;
		/**
		 * Each task is created anew per request, so this field starts null and a failed call
		 * returns null.
		 */
		BaseBean baseBean;
		@Override
		protected BaseBean doInBackground(GetCodeSend... params) {
			try {
				baseBean=gson.fromJson(AppContext.getInstance().netServer(params[0],"https://api.example/saas/moble/sendSmsValidation.action"),BaseBean.class);
			} catch (AppException e) {
				this.e=e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A network failure or a refusal from the server stops the countdown and restores the
			// button so the user can ask again at once; on success the countdown keeps running.
			if(result==null) {
				if(e!=null) {
					e.makeToast(context);
				}
				timer.cancel();
				tv_phoneregisterfragment_getverification.setEnabled(true);
				tv_phoneregisterfragment_getverification.setText("重新发送");
			}else {
				if(!result.getResult()) {
					Toast.makeText(context,result.getMsg(),Toast.LENGTH_SHORT).show();
					timer.cancel();
					tv_phoneregisterfragment_getverification.setEnabled(true);
					tv_phoneregisterfragment_getverification.setText("重新发送");
				}else {
					UIHelper.ToastMessage(context,result.getMsg());
				}
			}
		}
	};

	//验证验证码
	private class ValidCodeTask extends AsyncTask<ValidCodeSend,Void,BaseBean> {
		AppException e;
		BaseBean baseBean;
		@Override
		protected BaseBean doInBackground(ValidCodeSend... params) {
			try {
				baseBean=gson.fromJson(AppContext.getInstance().netServer(params[0],"https://api.example/saas/moble/validCode.action"),BaseBean.class);
			} catch (AppException e) {
				this.e=e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// Errors only show a message; the screen stays so the user can correct the code and
			// submit again.
			if(result==null) {
				if(e!=null) {
					e.makeToast(context);
				}
			}else {
				if(!result.getResult()) {
					Toast.makeText(context,result.getMsg(),Toast.LENGTH_SHORT).show();
				}else {
					UIHelper.ToastMessage(context, R.string.set_new_password);
					//开始跳转到设置新密码页面
					Intent intent=new Intent(context, SetPasswordActivity.class);
					// The phone number is read from the field again and handed on as "mobilePhone"
					// for the new password step.
					intent.putExtra("mobilePhone", cet_phoneregisterfragment_phone.getText().toString().trim());
					startActivity(intent);
					// This screen is finished, so going back from the next screen skips code
					// verification.
					FindPasswordActivity.this.finish();
					FindPasswordActivity.this.intoAnim();
				}
			}
		}
	};
}
