/*
 * Binds a phone number to the account through a two-step SMS flow: the user enters a number,
 * requests a code, then submits the number and code. bindFlag is the shared state that picks the
 * SMS purpose constant and decides which submit task runs, BindPhoneTask when it is 3 and
 * ValidCodeTask otherwise. On success in mode 2, either task switches the screen to mode 3 and
 * clears the fields. On success in mode 3, the number goes back to the caller with RESULT_OK and
 * the activity finishes. One CountDownTimer limits code requests: it starts when a code is sent
 * and is cancelled whenever the request fails.
 */
package com.pridelia.mb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.pridelia.mb.bean.send.ValidCodeSend;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.StringUtil;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

/**
 * 绑定/解绑手机
 */
public class BindPhoneNumberActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = FindPasswordActivity.class.getName();
	Context context;
	TextView tv_activity_bindphonenumber_getverification;
	EditText cet_activity_bindphonenumber_phone,cet_activity_bindphonenumber_verification;
	Button btn_activity_bindphonenumbe_submit;
	/**
	 * The launching intent is kept and reused as the result intent, so the caller reads the new
	 * number from the same "phoneNumber" extra it passed in.
	 */
	private Intent backIntent;
	String oldPhoneNumber="",newPhoneNumber="";
	/**
	 * Besides choosing the title, this value picks the SMS purpose constant and the submit task;
	 * the success handlers move it from 2 to 3.
	 */
	Integer bindFlag = 3;//当前模块是绑定新手机(3)，还是解绑旧手机(2)，默认为绑定新手机模块
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphonenumber);
		backIntent = getIntent();//获取传递数据
		// The trimmed old number is written into the phone field only when initView runs with
		// bindFlag other than 3.
		oldPhoneNumber = backIntent.getStringExtra("phoneNumber").toString().trim();
		context = BindPhoneNumberActivity.this;
		
		if(TextUtils.isEmpty(oldPhoneNumber)){
			bindFlag = 3;
		}else { 
			bindFlag = 2;
		}
		bindFlag = 3;
		
		// initView reads bindFlag for the title and the prefilled number, so it has to run after
		// the flag is set.
		initView();//初始化视图
	}

	/**
	 * 初始化视图
     */
	private void initView() {
		commonTitleBarView=(CommonTitleBarView)this.findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, 0, 0, View.GONE, View.GONE);//默认显示标题，显示返回按钮
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();//返回
			}
		});
		
		tv_activity_bindphonenumber_getverification = (TextView)findViewById(R.id.tv_activity_bindphonenumber_getverification);//获取验证码
		tv_activity_bindphonenumber_getverification.setOnClickListener(this);
		cet_activity_bindphonenumber_phone = (EditText)findViewById(R.id.cet_activity_bindphonenumber_phone);//手机号
		cet_activity_bindphonenumber_verification = (EditText)findViewById(R.id.cet_activity_bindphonenumber_verification);//验证码
		btn_activity_bindphonenumbe_submit = (Button)findViewById(R.id.btn_activity_bindphonenumbe_submit);//提交
		btn_activity_bindphonenumbe_submit.setOnClickListener(this);
		
		// In unbind mode the old number is prefilled, because the code must be requested for the
		// phone currently bound.
		if(bindFlag==3){//当前模块是绑定新手机模块
			commonTitleBarView.setCenterText(R.string.bindnewmobilephone_text);//更改标题
		}else{//当前模块是解绑旧手机模块
			commonTitleBarView.setCenterText(R.string.unbindoldmobilephone_text);//更改标题
			cet_activity_bindphonenumber_phone.setText(oldPhoneNumber);
		}
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// Finishing and then playing the exit transition is the same pair used after a successful
		// bind.
		this.backAnim();
    }

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick/onFinish callbacks, so they no longer update the label
		// after the activity is destroyed.
		timer.cancel();//取消倒计时
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The number is checked for emptiness and mobile format before any network call, so a bad
		// entry only shows a toast.
		case R.id.tv_activity_bindphonenumber_getverification:
			//获取验证码
			String phoneNum = cet_activity_bindphonenumber_phone.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNum)){
				UIHelper.ToastMessage(context, "请输入手机号");
				cet_activity_bindphonenumber_phone.setFocusable(true);
				return;
			}else if(!StringUtil.isMobile(phoneNum)){//验证手机号正确性
				UIHelper.ToastMessage(context, "请输入正确的手机号！", 0);
				return;
			}else{
				
				// The button is disabled and the countdown started before the request, so repeated
				// taps cannot send again; GetValidCodeTask undoes both if sending fails.
				tv_activity_bindphonenumber_getverification.setEnabled(false);//按钮不可用
				timer.start();//启动倒计时
				
				showProgressDialog(context,R.string.submit_ing);
				GetCodeSend getCodeSend;
				// The purpose constant tells the server which step the code is for; the same
				// constant is sent again with the code on submit.
				if(bindFlag==3){//当前模块是绑定新手机模块
					getCodeSend = new GetCodeSend(phoneNum, Constant.SMS_DESCR_CHANGEMOBILE_NEW);
					new GetValidCodeTask().execute(getCodeSend);
				}else{//当前模块是解绑旧手机模块
					getCodeSend = new GetCodeSend(phoneNum, Constant.SMS_DESCR_CHANGEMOBILE_OLD);
					new GetValidCodeTask().execute(getCodeSend);
				}
			}
			
			break;
		// Submit checks the phone first and then the code; each empty or invalid field stops with
		// a toast.
		case R.id.btn_activity_bindphonenumbe_submit:
			//验证手机号
			String mobilePhone = cet_activity_bindphonenumber_phone.getText().toString().trim();
			if(TextUtils.isEmpty(mobilePhone)){
				UIHelper.ToastMessage(context, "请输入手机号");
				cet_activity_bindphonenumber_phone.setFocusable(true);
				return;
			}else if(!StringUtil.isMobile(mobilePhone)){//验证手机号正确性
				UIHelper.ToastMessage(context, "请输入正确的手机号！", 0);
				return;
			}
			//验证验证码
    		String vaildCode = cet_activity_bindphonenumber_verification.getText().toString().trim();
    		if(TextUtils.isEmpty(vaildCode)){
    			UIHelper.ToastMessage(context, "请输入验证码");
    			cet_activity_bindphonenumber_verification.setFocusable(true);
    			return;
    		}else{
    			//提交验证
    			showProgressDialog(context,R.string.submit_ing);
    			ValidCodeSend validCodeSend;
    			// In mode 3 the code goes straight to the task that changes the number; otherwise
    			// ValidCodeTask only verifies the code for the old number.
    			if(bindFlag==3){//当前模块是绑定新手机模块
    				validCodeSend = new ValidCodeSend(mobilePhone, Constant.SMS_DESCR_CHANGEMOBILE_NEW, vaildCode);
    				new BindPhoneTask().execute(validCodeSend);
    			}else{//当前模块是解绑旧手机模块
    				validCodeSend = new ValidCodeSend(mobilePhone, Constant.SMS_DESCR_CHANGEMOBILE_OLD, vaildCode);
    				new ValidCodeTask().execute(validCodeSend);
    			}
    		}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 获取验证码
	 */
	private class GetValidCodeTask extends AsyncTask<GetCodeSend, Void, BaseBean> {
		/**
		 * Keeps the exception caught on the background thread so onPostExecute can show it on the
		 * UI thread; a null result with no exception shows no toast.
		 */
		AppException e;
		
		@Override
		protected BaseBean doInBackground(GetCodeSend... params) {
			BaseBean ve = null;
			try {
				// The network call blocks, so it runs in doInBackground; the shared gson parses
				// the response into a BaseBean whose result flag and message drive onPostExecute.
				ve = gson.fromJson(AppContext.getInstance().netServer(params[0],"https://service.example/saas/moble/sendSmsValidation.action"),BaseBean.class);
			} catch (AppException e) {
				this.e=e;
				e.printStackTrace();
				AppException.network(e);
			}
			return ve;
		}
		
		//doInBackground方法执行后的处理,运行在UI线程
		@Override 
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null result means the request or parsing failed, so the countdown is dropped and
			// the label reset to let the user retry at once.
			if(result==null){
				if(this.e!=null){
					this.e.makeToast(context);
				}
				timer.cancel();//取消倒计时
				tv_activity_bindphonenumber_getverification.setEnabled(true);//按钮可用
				tv_activity_bindphonenumber_getverification.setText("重新发送");
			}else{
				// If the server refuses, its message is shown and the same reset applies; on
				// success the countdown keeps running until it finishes.
				if(!result.getResult()){//获取验证码失败
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
					timer.cancel();//取消倒计时
					tv_activity_bindphonenumber_getverification.setEnabled(true);//按钮可用
					tv_activity_bindphonenumber_getverification.setText("重新发送");
				}else{//获取验证码成功
					UIHelper.ToastMessage(context, result.getMsg());
				}
			}
			
		}
	}
	
	/**
	 * 绑定新手机
	 */
	private class BindPhoneTask extends AsyncTask<ValidCodeSend, Void, BaseBean> {
		/**
		 * Holds the background exception for the UI thread, the same way as in GetValidCodeTask.
		 */
		AppException e;
		
		@Override
		protected BaseBean doInBackground(ValidCodeSend... params) {
			BaseBean ve = null;
			try {
				ve = gson.fromJson(AppContext.getInstance().netServer(params[0],"https://service.example/saas/moble/modifyNewMoble.action"),BaseBean.class);
			} catch (AppException e) {
				this.e=e;
				e.printStackTrace();
				AppException.network(e);
			}
			return ve;
		}
		
		//doInBackground方法执行后的处理,运行在UI线程
		@Override 
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if(result==null){
				if(this.e!=null){
					this.e.makeToast(context);
				}
			}else{
				if(!result.getResult()){//验证失败
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					// After the old number is verified, the screen turns into bind mode: new
					// title, cleared fields, new hint, and a reset timer and button so a code can
					// be requested for the new number.
					if(bindFlag==2){//当前模块是解绑旧手机模块
						UIHelper.ToastMessage(context, R.string.bindnewmobilephone_text);
						commonTitleBarView.setCenterText(R.string.bindnewmobilephone_text);
						bindFlag = 3;
						cet_activity_bindphonenumber_phone.setText("");
						cet_activity_bindphonenumber_phone.setHint(R.string.bindnewmobilephone_hinttext);
						cet_activity_bindphonenumber_verification.setText("");
						//重置
						timer.cancel();//取消倒计时
						tv_activity_bindphonenumber_getverification.setEnabled(true);//按钮可用
						tv_activity_bindphonenumber_getverification.setText(getResources().getString(R.string.get_verification));
						
					}else{//当前模块是绑定新手机模块
						// The trimmed new number is returned to the caller under "phoneNumber"
						// before the activity closes.
						if(result.getResult()){//验证成功
							UIHelper.ToastMessage(context, result.getMsg());
							backIntent.putExtra("phoneNumber",cet_activity_bindphonenumber_phone.getText().toString().trim());
							setResult(RESULT_OK, backIntent);
							finish();
							backAnim();//返回动画
						}else{
							UIHelper.ToastMessage(context, result.getMsg());
						}
					}
				}
			}
			
		}
	}
	
	//倒计时
	private CountDownTimer timer = new CountDownTimer(Constant.SMS_SEND_INTERVAL, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, for example 45800 ms left shows 45.
			tv_activity_bindphonenumber_getverification.setText("重新发送（" + millisUntilFinished / 1000 + "）");
		}

		@Override
		public void onFinish() {
			// When the interval runs out, the button is enabled again so a new code can be
			// requested.
			tv_activity_bindphonenumber_getverification.setEnabled(true);
			tv_activity_bindphonenumber_getverification.setText("重新发送");
		}
	};
	
	/**
	 * 校验验证码
	 */
	private class ValidCodeTask extends AsyncTask<ValidCodeSend, Void, BaseBean> {
		/**
		 * Holds the background exception for the UI thread, as in the other tasks.
		 */
		AppException e;
		
		@Override
		protected BaseBean doInBackground(ValidCodeSend... params) {
			BaseBean ve = null;
			try {
				// Only verifies the code and purpose; it does not change the bound number.
				ve = gson.fromJson(AppContext.getInstance().netServer(params[0],"https://service.example/saas/moble/validCode.action"),BaseBean.class);
			} catch (AppException e) {
				this.e=e;
				e.printStackTrace();
				AppException.network(e);
			}
			return ve;
		}
		
		//doInBackground方法执行后的处理,运行在UI线程
		@Override 
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if(result==null){
				if(this.e!=null){
					this.e.makeToast(context);
				}
			}else{
				if(!result.getResult()){//验证失败
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					// onClick starts this task only when bindFlag is not 3, so on success this
					// branch switches the screen to bind mode for the new number.
					if(bindFlag==2){//当前模块是解绑旧手机模块
						UIHelper.ToastMessage(context, R.string.bindnewmobilephone_text);
						commonTitleBarView.setCenterText(R.string.bindnewmobilephone_text);
						bindFlag = 3;
						cet_activity_bindphonenumber_phone.setText("");
						cet_activity_bindphonenumber_phone.setHint(R.string.bindnewmobilephone_hinttext);
						cet_activity_bindphonenumber_verification.setText("");
						//重置
						timer.cancel();//取消倒计时
						tv_activity_bindphonenumber_getverification.setEnabled(true);//按钮可用
						tv_activity_bindphonenumber_getverification.setText(getResources().getString(R.string.get_verification));
						
					}else{//当前模块是绑定新手机模块
						// As in BindPhoneTask, mode 3 hands the entered number back and closes
						// with the exit animation.
						if(result.getResult()){//验证成功
							UIHelper.ToastMessage(context, result.getMsg());
							backIntent.putExtra("phoneNumber",cet_activity_bindphonenumber_phone.getText().toString().trim());
							setResult(RESULT_OK, backIntent);
							finish();
							backAnim();//返回动画
						}else{
							UIHelper.ToastMessage(context, result.getMsg());
						}
					}
				}
			}
			
		}
	}
	
}
