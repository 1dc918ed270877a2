/*
 * Registers a new account: it collects name, email and two password fields, checks them in order
 * on the register button, and sends name, email and password in a background POST. The reply comes
 * back to a Handler, which shows a result dialog. Draft input is saved to shared preferences when
 * the terms link opens another screen, and restored by initView when this screen is created again.
 * The cancel button and the back key both return to Login. While a request is pending the button
 * shows shape6, and it goes back to shape7 on failure.
 */
package com.pridelia.mb.main;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.net.ThreadPoolUtils;
import com.pridelia.mb.thread.HttpPostThread;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.ValidateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册主页面
 * 
 */
public class RegisterActivity extends BaseActivity {
	protected static final String TAG = null;
	private LinearLayout regitser_btn;
	private TextView cancel;
	private EditText username,email,password,repassword;
	private TextView decoration;
	private Map msgResult = null;
	private Dialog mLoading;
	/**
	 * Name of the preferences file; the four keys below hold draft values for the four input
	 * fields.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_REGITSER_USERNAME = "MAP_RESTER_USERNAME";
	private String SHARE_REGITSER_USEREmail = "MAP_RESTER_USEREmail";
	private String SHARE_REGITSER_PASSWORD = "MAP_RESTER_PASSWORD";
	private String SHARE_REGITSER_REPASSWORD = "MAP_RESTER_REPASSWORD";
	Context context;
	public final int MAX_LENGTH = 20;
	public final int MIN_LENGTH = 8;
	public int Rest_Length = 0;
	public String sInputFormat;
	public String sFinalInput;
	private String pageFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		SysApplication.getInstance().addActivity(this);
		context = this; 
		initView();
    	initEvent();
	}
	
	/**
     * 初始化界面
     */
    public void initView(){
    	username = (EditText)findViewById(R.id.username);
    	email = (EditText)findViewById(R.id.email);
    	password = (EditText)findViewById(R.id.password);
    	repassword = (EditText)findViewById(R.id.repassword);
    	regitser_btn = (LinearLayout)findViewById(R.id.regitser_btn);
		decoration = (TextView)findViewById(R.id.decoration);
    	cancel = (TextView)findViewById(R.id.cancel);
    	// Html.fromHtml only gives the terms text its link styling; the decoration click listener
    	// in initEvent is what opens the terms screen.
    	Spanned aa = Html.fromHtml("<a href=\"\">《服务条款》</a> ");
    	decoration.setText(aa);
    	// The empty-string default means that a missing or cleared draft leaves the field
    	// untouched.
    	SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
    	String userName = share.getString(SHARE_REGITSER_USERNAME,"");
    	String userEmail = share.getString(SHARE_REGITSER_USEREmail,"");
    	String passwor = share.getString(SHARE_REGITSER_PASSWORD,"");
    	String repasswor = share.getString(SHARE_REGITSER_REPASSWORD,"");
    	if (!"".equals(userName)) {
			username.setText(removeAllSpace(userName));
		}
    	if (!"".equals(userEmail)) {
			email.setText(removeAllSpace(userEmail));
		}
    	if (!"".equals(passwor)) {
			password.setText(removeAllSpace(passwor));
		}
    	if (!"".equals(repasswor)) {
			repassword.setText(removeAllSpace(repasswor));
		}
    }
    
    /**
     * 初始化点击事件
     */
    public void initEvent(){
    	decoration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves each field with spaces removed, so "a b" is restored as "ab". Because
				// finish() follows, this saved copy is the only way the typed input survives the
				// trip to the terms page.
				SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
				share.edit().putString(SHARE_REGITSER_USERNAME, removeAllSpace(username.getText().toString())).commit();
				share.edit().putString(SHARE_REGITSER_USEREmail, removeAllSpace(email.getText().toString())).commit();
				share.edit().putString(SHARE_REGITSER_PASSWORD, removeAllSpace(password.getText().toString())).commit();
				share.edit().putString(SHARE_REGITSER_REPASSWORD, removeAllSpace(repassword.getText().toString())).commit();
				Intent intent = new Intent(RegisterActivity.this, UiActivity.class );
				pageFlag = "fuwutiaokuan";
				intent.putExtra("pageFlag", pageFlag);
					startActivity(intent);
				finish();
			}

		});
		regitser_btn.setOnClickListener(new View.OnClickListener() {
			// lastClick belongs to this listener and is set only after a request is sent. Failed
			// validation therefore never starts the lock, while any clicks within 5000 ms after a
			// send are ignored.
			long lastClick = 0;

			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick > 5000) {
					
					String name = username.getText().toString().trim();
					String mail = email.getText().toString().trim();
					String password1 = password.getText().toString().trim();
					String repassword1 = repassword.getText().toString().trim();
					// Drafts are cleared before validation runs, so they are gone even if a check
					// below rejects the input.
					SharedPreferences share = getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
					share.edit().putString(SHARE_REGITSER_USERNAME, "").commit();
					share.edit().putString(SHARE_REGITSER_USEREmail, "").commit();
					share.edit().putString(SHARE_REGITSER_PASSWORD, "").commit();
					share.edit().putString(SHARE_REGITSER_REPASSWORD, "").commit();
					// Checks run in order, and the first failure shows its toast and stops. With a
					// name entered but the email left blank, only the missing-email message
					// appears.
					if (name== null||"".equals(name.trim())) {
						CommUtils.showToast("请输入用户名!");
						return;
					}
					if(mail== null||"".equals(mail.trim())){
						CommUtils.showToast("请输入邮箱！");
						return;
					}
					if(password1== null||"".equals(password1.trim())){
						CommUtils.showToast("请输入密码！");
						return;
					}
					if(repassword1== null||"".equals(repassword1.trim())){
						CommUtils.showToast("请再次输入密码！");
						return;
					}
					
					if(!password1.equals(repassword1)){
						CommUtils.showToast("两次密码输入不一致！");
						return;
					}
					
					// Accepts 8 to 20 characters inclusive: 7 characters are rejected and 20 are
					// accepted.
					if(password1.length()>20||password1.length()<8){
						CommUtils.showToast("密码长度为8-20个字符！");
						return;
					}
					
					if (mail != null && !ValidateUtils.isEmail(mail)) {
						CommUtils.showToast("邮箱格式不正确!");
						
					} else if (!ValidateUtils.rangeLength(password1, 8,
							20)) {
						CommUtils.showToast("密码长度不正确!");
						
					}else{
						// shape6 marks the request as pending; the handler sets shape7 back on any
						// failure path.
						regitser_btn.setBackgroundResource(R.drawable.shape6); 
						lastClick = System.currentTimeMillis();
						// These keys are the request parameters handed to HttpPostThread.
						Map paramMap = new HashMap();
						paramMap.put("name", name);
						paramMap.put("email", mail);
						paramMap.put("password", password1);
						regitserSubListener(paramMap);
					}
					
				
				}
			}

		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, Login.class);
				startActivity(intent);
				finish();
			}
		});
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key opens Login explicitly and returns true, so the default back handling is
        // skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
        	Intent intent = new Intent(this, Login.class);  
            startActivity(intent);
            finish(); 
            return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }
    
	/**
	 * 处理注册请求的结果
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean neterror = msg.getData().getBoolean("NetError");
			if (neterror) {
				if (mLoading != null)
					mLoading.dismiss();
				CommUtils.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
				regitser_btn.setBackgroundResource(R.drawable.shape7); 
			} else {
				if (mLoading != null)
					mLoading.dismiss();
				if (msg.obj != null) {
					Gson gson = new Gson();
					// Gson yields a Map, so "msg" must be a JSON string and "result" a JSON
					// boolean. Otherwise the casts throw, and a missing "result" fails when
					// unboxed.
					msgResult = gson.fromJson((String) msg.obj,
							new TypeToken<Map<String, ?>>() {
							}.getType());
					String sm = (String) msgResult.get("msg");
					boolean tag = (Boolean) msgResult.get("result");
					CustomDialog.Builder builder = new CustomDialog.Builder(
							RegisterActivity.this);
					builder.setTitle("提示");
					builder.setMessage(sm);
					// On success, confirming opens UiActivity with pageFlag "mail" and closes this
					// screen. On failure it only dismisses the dialog and restores the button
					// background.
					if (tag) {
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent(RegisterActivity.this, UiActivity.class );
										pageFlag = "mail";
										intent.putExtra("pageFlag", pageFlag);
											startActivity(intent);
										finish();
										}
								});
					} else {
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null) {
											dialog.dismiss();
											regitser_btn.setBackgroundResource(R.drawable.shape7); 
										}
									}
								});
					}
					builder.create().show();
				} else {
					if (mLoading != null)
						mLoading.dismiss();
					CommUtils.showToast("连接失败!");
					regitser_btn.setBackgroundResource(R.drawable.shape7); 
				}
			}
		};
	};

	/**
	 * 调用服务端注册接口
	 * 
	 * @param paraMap
	 */
	public void regitserSubListener(Map paraMap) {
		// When offline it posts a NetError message to the handler instead of toasting here, so
		// both failure paths share one handling.
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			 // mLoading is assigned here, and each branch of the handler dismisses it.
			 mLoading =LoadingDialog.createLoadingDialog(this, "加载中...");
			mLoading.show();
			ThreadPoolUtils.execute(new HttpPostThread(handler, "https://register-api.example/saas/moble/register.action",
					paraMap,this));
		}
	}
	/**
	 * 去除所有的空格
	 */
	public String removeAllSpace(String str){
		// Removes only the plain space character, so tabs and other whitespace are kept; " a b "
		// becomes "ab".
		String tmpstr = str.replace(" ", "");
		
		return tmpstr;
	}
}
