/*
 * Lets a user ask for password recovery by email address. The next button checks the address, then
 * findPasswordSubListener either posts a network-error message straight to the handler or shows a
 * loading dialog and runs an HttpPostThread on the thread pool. Both paths end in the handler,
 * which dismisses the dialog, restores the button background on failure and, on a true "result"
 * from the server, opens FindPasswordUiActivity with pageFlag "mail". Cancel and the back key both
 * return to Login.
 */
package com.pridelia.mb.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pridelia.mb.utils.ValidateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity {
	
	private LinearLayout next;
	
	private TextView cancel;
	private EditText email;
	/**
	 * Time of the last sent request in milliseconds; at 0 the first tap always passes the 5000 ms
	 * check.
	 */
	long lastClick = 0;
	private Dialog mLoading; // 加载等候框
	public static final String FINDPASSWORDURL = "https://saas-service.example/saas/moble/backPassword.action";
	
	
	private Map msgResult = null; // 找回密码返回数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		
		next = (LinearLayout) findViewById(R.id.next_btn);
		email = (EditText) findViewById(R.id.findword_email);
	
		cancel = (TextView) this.findViewById(R.id.cancel);
		
		cancel.setOnClickListener(cancelOnClickListener);
		
		next.setOnClickListener(nextOnClickListener);
		
	}
	
	View.OnClickListener nextOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Clicks within 5 seconds of the last sent request are ignored; an empty or invalid
			// address starts no 5-second window.
			if(System.currentTimeMillis()-lastClick > 5000) {
				String mail = email.getText().toString().trim();
				if(mail!=null&&!("".equals(mail.trim()))){
					// An invalid address only shows a toast, so neither the background nor
					// lastClick changes and the user can retry at once.
					if(mail!=null&&!ValidateUtils.isEmail(mail)){
						CommUtils.showToast("邮箱格式不正确!");
					}else{
						// shape6 marks a request in flight. shape7 is put back when the server
						// answers false, gives no response or there is no network.
						next.setBackgroundResource(R.drawable.shape6);
						lastClick = System.currentTimeMillis();
						// The address is sent under the key "userEmail".
						Map paramMap=new HashMap();
						paramMap.put("userEmail", mail);
						findPasswordSubListener(paramMap);
					}
				}else{
					CommUtils.showToast("请输入邮箱！");
				}

			}
			
		}
	};
	
	private String pageFlag;
	/**
	 * 取消按钮
	 */
	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(FindPasswordActivity.this,Login.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * With no network it sends a message whose bundle holds NetError=true, so the handler is
	 * reached on every path. The caller has already set lastClick, so a tap within 5 seconds after
	 * a network error is still ignored.
	 */
	public void findPasswordSubListener(Map paraMap) {
		if (!NetWorkUtils
				.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			// Kept in mLoading so the handler can dismiss it whatever the outcome.
			mLoading = LoadingDialog.createLoadingDialog(
					FindPasswordActivity.this, "加载中...");
			mLoading.show();
			ThreadPoolUtils.execute(new HttpPostThread(handler,
					FINDPASSWORDURL, paraMap, FindPasswordActivity.this));
		}
	}

	/**
	 * Strips only plain space characters; tabs and other whitespace stay.
	 */
	public String removeAllSpace(String paramString) {
		String tmp = paramString.replace(" ", "");
		return tmp;
	}

	/**
	 * Created without a Looper, so it binds to the main thread that builds the activity and
	 * handleMessage may touch views. A message without the NetError flag reads as false and goes
	 * to the reply branch.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			boolean neterror = msg.getData().getBoolean("NetError");
			if (neterror) {
				if (mLoading != null) {
					mLoading.dismiss();
				}
				CommUtils
						.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
				next.setBackgroundResource(R.drawable.shape7);
			} else {
				if (mLoading != null) {
					mLoading.dismiss();
				}
				if (msg.obj != null) {
					Gson gson = new Gson();
					// The reply must be a JSON object with a string "msg" and a boolean "result",
					// since both are cast directly below.
					msgResult = gson.fromJson((String) msg.obj,
							new TypeToken<Map<String, ?>>() {
							}.getType());
					String sm = (String) msgResult.get("msg");
					boolean tag = (Boolean) msgResult.get("result");
					CustomDialog.Builder builder = new CustomDialog.Builder(
							FindPasswordActivity.this);
					builder.setTitle("提示");
					builder.setMessage(sm);
					
					if (tag) {
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										pageFlag = "mail";
										Intent intent = new Intent(
												FindPasswordActivity.this,
												FindPasswordUiActivity.class);
										intent.putExtra("pageFlag", pageFlag);
										startActivity(intent);
										finish();
									}
								// 绑定指定按钮的点击事件
						});						
										
					} else {
						
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
							
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (dialog!=null) {
											dialog.dismiss();
											// Only a failed reply restores the button; on success
											// this activity finishes instead.
											next.setBackgroundResource(R.drawable.shape7);
										}
									}

								//绑定指定按钮的点击事件
						});						
							
					}
					builder.create().show();
							
				} else {
					// A null obj means no reply body arrived, and it is handled like a connection
					// failure.
					if (mLoading != null) {
						mLoading.dismiss();
					}
					CommUtils.showToast("连接失败!");
					next.setBackgroundResource(R.drawable.shape7);
				}
			}

		}
	};
	/**
	 * 返回键,回到登录页
	 */
	
	@Override
		public void onBackPressed() {
			Intent intent = new Intent(FindPasswordActivity.this,Login.class);
			startActivity(intent);
			finish();
		}
	
}
