/*
 * Lets a signed-in user change their password by giving the old one and the new one twice. On
 * submit, spaces are stripped from all three inputs. If any input is empty, the new one is outside
 * 8 to 20 characters, or the two new entries differ, a CustomDialog explains why; otherwise
 * startRun posts both passwords with the stored session cookie on a worker thread. The worker
 * sends one Message whose Bundle flags the outcome. handler, on the main thread, shows a toast for
 * each failure, or on success a dialog whose button closes the activity.
 */
package com.pridelia.mb.setup;

import android.content.DialogInterface;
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
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.utils.NetWorkUtils;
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

public class UpdatePwdActivity extends BaseActivity {
	private ImageButton back_btn;
	private EditText oldpwd;
	private EditText newpwd;
	private EditText confirmnewpwd;
	private LinearLayout submit;
	private String oldpassword,newpassword,confpassword;
	/**
	 * Set by the worker thread from the JSON "msg" field and copied into the Bundle; when parsing
	 * throws before it is assigned, it keeps whatever value it held before.
	 */
	private String msgResult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		initView();
		initEvent();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		backAnim();
	}
	
	public void initView(){
		commonTitleBarView=(CommonTitleBarView)this.findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,View.GONE,View.GONE);
		commonTitleBarView.setLeftText(R.string.updatepwd);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		oldpwd=(EditText) findViewById(R.id.oldpwd);
		newpwd=(EditText) findViewById(R.id.newpwd);
		confirmnewpwd=(EditText) findViewById(R.id.confirmnewpwd);
		submit=(LinearLayout) findViewById(R.id.submit);
	}

	private void initEvent() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldpassword=removeAllSpace(oldpwd.getText().toString());
				newpassword=removeAllSpace(newpwd.getText().toString());
				confpassword=removeAllSpace(confirmnewpwd.getText().toString());
				// All three fields must be non-empty after space removal, so an old password made
				// only of spaces is rejected here and never posted.
				if((oldpassword!=null&&!"".equals(oldpassword))
						&&(newpassword!=null&&!"".equals(newpassword))
						&&(confpassword!=null&&!"".equals(confpassword))){		
					// For example, "12345 67" becomes "1234567", 7 characters, so this dialog
					// appears; its button clears both new-password fields but keeps the old one.
					if(newpassword.length()>20||newpassword.length()<8){
						CustomDialog.Builder builder = new CustomDialog.Builder(UpdatePwdActivity.this);
						builder.setTitle("提示");
						builder.setMessage("密码长度应为8-20个字符之间");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										newpwd.setText(null);
										confirmnewpwd.setText(null);
										dialog.dismiss();
									}
								});
						builder.create().show();
					}else if(!newpassword.equals(confpassword)){
						CustomDialog.Builder builder = new CustomDialog.Builder(UpdatePwdActivity.this);
						builder.setTitle("提示");
						builder.setMessage("两次输入密码不一致,请重新输入");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										newpwd.setText(null);
										confirmnewpwd.setText(null);
										dialog.dismiss();
									}
								});
						builder.create().show();
					}else{
						// No progress dialog is shown; the outcome arrives later through handler.
						startRun();
					}					
				}else{
					// The empty-field dialog only dismisses itself and leaves every field as
					// typed.
					CustomDialog.Builder builder = new CustomDialog.Builder(UpdatePwdActivity.this);
					builder.setTitle("提示");
					builder.setMessage("密码不能为空！");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and finishes without backAnim, unlike the title bar path through
		// onBackPressed.
		if(keyCode==KeyEvent.KEYCODE_BACK){		
			finish();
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
				String sessionid = cookie_pre.getString("JSESSIONID", "");
				// The 5000 ms limit covers opening the connection; going over it raises
				// ConnectTimeoutException, which is reported as "timeout".
				HttpClient httpClient = new DefaultHttpClient();
		        //请求超时
		        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);        
		        HttpResponse response;
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					// The old password goes out as "password" and the new one as "npassword",
					// form-encoded in UTF-8 and sent with the session cookie header.
					params.add(new BasicNameValuePair("password",oldpassword));
					params.add(new BasicNameValuePair("npassword",newpassword));
					//services接口
					HttpPost httppost = new HttpPost("https://app.example/saas/moble/userEitdpwd.action");
					httppost.setHeader("Cookie", "JSESSIONID="+ sessionid);
					httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					response = httpClient.execute(httppost);
				} catch (ConnectTimeoutException e) {
					// On each caught failure a fresh Message and Bundle carry only that one flag,
					// so handler cannot see a stale key.
					msg = new Message();
					bundle = new Bundle();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					httpClient.getConnectionManager().shutdown();
					return;
				} catch (Exception e) {
					msg = new Message();
					bundle = new Bundle();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					httpClient.getConnectionManager().shutdown();
					return;
				}
				msg = new Message();
				bundle = new Bundle();
				// Any non-200 status is reported as result false, with no msg put.
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = "";
					try {
						// 获得HTTP响应的字符串
						strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					} catch (Exception e) {
						// A body that cannot be read ends the run early with otherException, so no
						// parse is tried.
						Log.e("saas", String.valueOf(e.getMessage()));
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						httpClient.getConnectionManager().shutdown();
						return;
					}
					// 将json数据转换为map对象
					Gson gson = new Gson();
					Map<String, ?> retMap;
					boolean result = false;
					try {
						// Parse failures are only printed; result stays false, so handler shows
						// the failure toast with msg instead of the connection-failure toast.
						retMap = gson.fromJson(strResult, new TypeToken<Map<String, ?>>() {
						}.getType());
						result = (Boolean) retMap.get("result");
						msgResult = (String) retMap.get("msg");
					} catch (Exception e) {
						e.printStackTrace();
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
				// The connection manager is shut down before the final message, so the client is
				// released on the success path as well.
				httpClient.getConnectionManager().shutdown();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Flags are checked in the order NetError, timeout, otherException, result; absent
			// keys read as false.
			Bundle bundle = msg.getData();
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
							String sm = bundle.getString("msg");
							// Success shows the server's msg in a dialog, and the activity
							// finishes only when its button is pressed.
							CustomDialog.Builder builder = new CustomDialog.Builder(UpdatePwdActivity.this);
							builder.setTitle("提示");
							builder.setMessage(sm);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
							builder.create().show();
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
	    * Requires a non-null tmpstr and removes only ' ' characters, so " a b " gives "ab"; tabs
	    * and other whitespace stay.
	    */
	   public String removeAllSpace(String tmpstr) {
		      String str = "";
		      str = tmpstr.replace(" ", "");
		      return str;
		}
}
