/*
 * Lets a user replace a default password with a new one, then sends them to the login screen. The
 * submit click strips spaces from both inputs and checks that they are non-empty, 8 to 20
 * characters long and equal; it then shows a progress dialog and calls startRun. startRun posts
 * the new password with the stored session cookie on a worker thread. It reports back by sending
 * exactly one Message whose Bundle carries an outcome flag. handler, running on the main thread,
 * closes the dialog and picks a toast from the first flag that is set.
 */
package com.pridelia.mb.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.main.Login;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UpdateDefaultPwdActivity extends BaseActivity {
	private ImageButton back_btn;
	private EditText newpwd;
	private EditText confirmnewpwd;
	private LinearLayout submit;
	private String newpassword;
	private String confpassword;
	/**
	 * Set by the worker thread from the JSON "msg" field and copied into the Bundle before
	 * sending, so handler reads the Bundle copy, not this field.
	 */
	private String msgResult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatedefaultpwd);
		initView();
		initEvent();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		intoLoginActivity();
	}
	
	public void initView(){
		commonTitleBarView=(CommonTitleBarView)this.findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,View.GONE,View.GONE);
		commonTitleBarView.setLeftText(R.string.updatedefaultpwd);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		newpwd=(EditText) findViewById(R.id.newpwd);
		confirmnewpwd=(EditText) findViewById(R.id.confirmnewpwd);
		submit=(LinearLayout) findViewById(R.id.submit);
	}

	private void initEvent() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed before any check, so "ab cd efgh" becomes "abcdefgh" (8
				// characters) and passes the length rule; only the ' ' character is stripped.
				newpassword=removeAllSpace(newpwd.getText().toString());
				confpassword=removeAllSpace(confirmnewpwd.getText().toString());
				if(newpassword==null||"".equals(newpassword)||confpassword==null||"".equals(confpassword)){
					UIHelper.ToastMessage(context, "密码不能为空");
				}else {		
					// Length is checked only on the new password; the equality test that follows
					// holds the confirmation to the same rule.
					if(newpassword.length()>20||newpassword.length()<8){
						UIHelper.ToastMessage(context, "密码长度应为8-20个字符之间");
					}else if(!newpassword.equals(confpassword)){
						UIHelper.ToastMessage(context, "两次输入密码不一致,请重新输入");
					}else{
						// handler closes this dialog, and every path through startRun reaches
						// handler with a single message.
						showProgressDialog(context, R.string.submit_ing);
						startRun();
					}
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the activity finishes and opens the login screen instead of
		// the default back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){	
			finish();
			intoLoginActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//修改密码跟后台交互
	public void startRun(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Without a network no request is made, and handler shows the connection-failure
				// toast.
				if (NetWorkUtils.isNetworkAvailable(getApplicationContext()) == false) {
					bundle.putBoolean("NetError", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return;
				}
				SharedPreferences cookie_pre = getSharedPreferences("cookie", 0);
				// A missing cookie falls back to the empty default, so the header is sent as a
				// bare "JSESSIONID=".
				String sessionid = cookie_pre.getString("JSESSIONID", "");
				// The 5000 ms limit applies to opening the connection; going over it raises
				// ConnectTimeoutException, which is reported below as "timeout".
				HttpClient httpClient = new DefaultHttpClient();
		        //请求超时
		        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); 
		        HttpResponse response;
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("npassword",newpassword));
					//services接口
					HttpPost httppost = new HttpPost("https://app.example/saas/moble/userEitdDefaultPwd.action");
					httppost.setHeader("Cookie", "JSESSIONID="+ sessionid);
					httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					response = httpClient.execute(httppost);
				} catch (ConnectTimeoutException e) {
					msg = new Message();
					bundle = new Bundle();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					// Each early exit shuts the connection manager down before returning, so the
					// client's connections are released on failure too.
					httpClient.getConnectionManager().shutdown();
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					msg = new Message();
					bundle = new Bundle();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					httpClient.getConnectionManager().shutdown();
					handler.sendMessage(msg);
					return;
				}
				msg = new Message();
				bundle = new Bundle();
				// Any non-200 status sets result to false without putting a msg.
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = "";
					try {
						// 获得HTTP响应的字符串
						strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					} catch (Exception e) {
						// handler checks otherException before result, so a failed read shows the
						// connection-failure toast whatever the parse below yields.
						Log.e("saas", "read response failed", e);
						bundle.putBoolean("otherException", true);
					}
					// 将json数据转换为map对象
					Gson gson = new Gson();
					Map<String, ?> retMap;
					boolean result = false;
					try {
						// Expects a JSON object with a Boolean "result" and a String "msg"; a
						// missing "result" or a value of another type throws, is caught, and is
						// flagged as otherException with result left false.
						retMap = gson.fromJson(strResult, new TypeToken<Map<String, ?>>() {
						}.getType());
						result = (Boolean) retMap.get("result");
						msgResult = (String) retMap.get("msg");
					} catch (Exception e) {
						e.printStackTrace();
						bundle.putBoolean("otherException", true);
					}
					if (result) {
						bundle.putBoolean("result", true);
						bundle.putString("msg", msgResult);
					} else {
						bundle.putBoolean("result", false);
						bundle.putString("msg", msgResult);
					}
				} else {
					bundle.putBoolean("result", false);
				}
				msg.setData(bundle);
				httpClient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			Bundle bundle = msg.getData();
			// Flags are checked in the order NetError, timeout, otherException, result; getBoolean
			// gives false for absent keys, so only the flags the worker set count.
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",Toast.LENGTH_SHORT).show();
			}else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",Toast.LENGTH_SHORT).show();
				}else {
					boolean otherException = bundle.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
					}else{
						boolean result = bundle.getBoolean("result");
						if (result) {
							// On success the server's msg is shown and the user is sent to the
							// login screen.
							String sm = bundle.getString("msg");
							UIHelper.ToastMessage(context, sm);
							//返回到sign login界面
							intoLoginActivity();
						}else {
							String sm = bundle.getString("msg");
							Toast.makeText(getApplicationContext(),sm,Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
	
	   /**
	    * Precondition: tmpstr is non-null; returns it with every ' ' removed, so " a b " gives
	    * "ab".
	    */
	   public String removeAllSpace(String tmpstr) {
		      String str = "";
		      str = tmpstr.replace(" ", "");
		      return str;
		}
	   
	   /**
	    * Starts Login, finishes this activity and plays backAnim; the back key, the title bar and
	    * a successful change all end here.
	    */
	   private void intoLoginActivity(){
			Intent intent_logIntent = new Intent(context, Login.class);
			context.startActivity(intent_logIntent);
			finish();
			backAnim();
		}
}
