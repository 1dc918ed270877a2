/*
 * Shows one approval application, lets the user approve or reject it, and submits the decision to
 * the server over HTTP. onStart loads the application detail on a worker thread into the shared
 * oneApply field, and handler copies it into the views on the UI thread. Choosing an approver runs
 * shenpi, which fetches an organisation tree into httpNode; spHandler then opens TreeActivity, and
 * onActivityResult stores the chosen user. The submit listener posts the decision, comment,
 * approver id and applyId, and subHandler reports the outcome and finishes with isSuccess in the
 * result intent.
 */
package com.pridelia.mb.approve;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.ImageFactory;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Every network call runs on its own Thread with a fresh DefaultHttpClient and the JSESSIONID
 * cookie from the "cookie" preferences. Results come back as Bundle flags in a Message, so views
 * are only touched inside the Handler callbacks.
 */
public class ApplyApproveActivity extends Activity {
	private ImageButton back_btn;
	private TextView applyuserName;
	private TextView applyContent;//申请值
	private RadioGroup suggestion;//审核意见
	private RadioButton agree;
	private RadioButton disagree;
	private EditText approveContent;
	private Button applyUser;
	private TextView applyUserid;
	private Button approve_submit;
	private TextView applyTime;
	/**
	 * Parsed JSON object of the application, written by the loader thread before it posts to
	 * handler, which reads it only after the message arrives.
	 */
	private Map oneApply=null;
	private Integer applyId=null;
	/**
	 * Organisation tree parsed by shenpi and read by spHandler; it keeps the last successful parse
	 * between calls.
	 */
	HttpNode httpNode=null;
	Intent intent;
	/**
	 * Decision code sent as the "opo" part: 0 when agree is clicked, 1 when disagree is clicked.
	 * It starts at 0, matching the agree choice.
	 */
	private Integer state=0;
	private Integer applyUserId;
	private String msgResult=null;
	private LinearLayout showappro;
	public static final int RESULT_SELECT_USER = 1;
	private String pageFlag;
	private String msgFlag;
    /**
     * Progress dialog shown while a submit is in flight and dismissed in subHandler.
     */
    private Dialog mLoading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_approve);
		SysApplication.getInstance().addActivity(this);
		
		intent = getIntent();
		// The applyId extra must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException otherwise, including when the extra is absent.
		applyId = Integer.parseInt(intent.getStringExtra("applyId"));
		pageFlag = intent.getStringExtra("pageFlag");
		msgFlag = intent.getStringExtra("msgFlag");
		initView();
		initEvent();
	}
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		applyuserName = (TextView) findViewById(R.id.applyuserName);
		applyContent = (TextView) findViewById(R.id.applyContent);
		suggestion = (RadioGroup) findViewById(R.id.suggestion);
		agree = (RadioButton) findViewById(R.id.agree);
		disagree = (RadioButton) findViewById(R.id.disagree);
		approveContent = (EditText) findViewById(R.id.approveContent);
		applyUser = (Button) findViewById(R.id.applyUser);
		applyUserid = (TextView) findViewById(R.id.applyUserid);
		approve_submit = (Button) findViewById(R.id.approve_submit);
		applyTime = (TextView) findViewById(R.id.applyTime);
		showappro = (LinearLayout) findViewById(R.id.showappro);
	}
	private void initEvent() {
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller always gets RESULT_OK, so it must read the isSuccess extra to tell a
				// cancel from a completed approval.
				intent.putExtra("isSuccess", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		applyUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shenpi();
			}
		});
		disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejecting hides the showappro section; the state value picked here is what the
				// submit sends.
				state=1;
				showappro.setVisibility(View.GONE);
			}
		});
		agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state=0;
				showappro.setVisibility(View.VISIBLE);
			}
		});
		approve_submit.setOnClickListener(new approveSubmitListener());
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same path as back_btn, so the caller sees isSuccess
		// false either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent.putExtra("isSuccess", false);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK from TreeActivity, launched by spHandler with request code
		// RESULT_SELECT_USER, updates the approver.
		if (resultCode == RESULT_OK) {
			switch (requestCode){
			case RESULT_SELECT_USER:
				Bundle UserBuddle = data.getExtras();
				String userid = UserBuddle.getString("userid");
				String username = UserBuddle.getString("username");
				// An empty or missing userid keeps the earlier selection. The id goes into the
				// applyUserid view, whose text the submit later sends as approvalid.
				if(userid!=null && !"".equals(userid)){
					applyUser.setText(username);
					applyUserid.setText(userid);
				}
				break;

			}
		}
	
	}
	/**
	 * Checks the Bundle flags in a fixed order: NetError, then timeout, then otherException, then
	 * result. Only the first flag that is set decides which toast or view update happens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle.getBoolean("otherException");
					if(otherException){
						Toast.makeText(getApplicationContext(),"连接失败！", Toast.LENGTH_SHORT).show();
					}else{
						boolean result = bundle.getBoolean("result");
						if (result) {
							// oneApply was set on the worker thread before this message was sent,
							// so it is populated whenever result is true.
							applyuserName.setText((String)oneApply.get("uname"));
							// The server sends datetime as ISO-like "yyyy-MM-dd'T'HH:mm:ss"; it is
							// shown without seconds and with a space instead of the T. If parsing
							// fails, the stack trace is printed and the time view is left
							// unchanged.
							SimpleDateFormat fromTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							try {
								Date time = fromTime.parse((String) oneApply
										.get("datetime"));
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								applyTime.setText(sdf.format(time));
							
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
							applyContent.setText((String)oneApply.get("applyContent"));
							// Gson parses numbers in an untyped Map as Double, so the applicant id
							// arrives as, for example, 42.0 and intValue turns it into 42.
							applyUserId=((Double)oneApply.get("applyuser")).intValue();
						} else {
							// The loader puts no msg for a non-200 status, so this toast then gets
							// a null text.
							String msg1 = bundle.getString("msg");
							Toast.makeText(getApplicationContext(),
									msg1, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the detail is fetched again each time the screen becomes
		// visible, including after returning from TreeActivity.
		if(!NetWorkUtils.isNetworkAvailable(this.getApplicationContext())){
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else{
			new Thread(new Runnable() {
				public void run() {
					Message msg=new Message();
					Bundle bundle=new Bundle();
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						bundle.putBoolean("NetError", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else{
						// 取得session id
						SharedPreferences pref = getSharedPreferences("cookie",
								Activity.MODE_PRIVATE);
						// An empty default means the request goes out with an empty JSESSIONID
						// cookie when no session has been saved.
						String sessionId = pref.getString("JSESSIONID", "");
						HttpClient httpClient = new DefaultHttpClient();
						// Only the connect timeout is set to 5000 ms; a ConnectTimeoutException is
						// reported separately from other failures.
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

						HttpResponse response;
						try {
							List<NameValuePair> params1=new LinkedList<NameValuePair>();
							// applyId is sent as a url-encoded UTF-8 form field.
							params1.add(new BasicNameValuePair("applyId",applyId.toString())) ;

							HttpPost httppost = new HttpPost(
									"https://app-server.example/saas/moble/showApproveApply.action");
							httppost.setHeader("Cookie",
									new StringBuilder().append("JSESSIONID=")
											.append(sessionId).toString());
							httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
							response = httpClient.execute(httppost);
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();// 请求超时
							httpClient.getConnectionManager().shutdown();
							bundle.putBoolean("timeout", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						} catch (Exception e) {
							e.printStackTrace();// 其他错误
							httpClient.getConnectionManager().shutdown();
							bundle.putBoolean("otherException", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						}

						Message message = new Message();
						Bundle data = new Bundle();
						// 如果状态码为200,就是正常返回
						if (response.getStatusLine().getStatusCode() == 200) {
							String jsonStr;
							boolean result=false;
							try {
								jsonStr = EntityUtils.toString(response
										.getEntity(), "utf-8");
							} catch (Exception e) {
								data.putBoolean("otherException", true);
								message.setData(data);
								handler.sendMessage(message);
								Log.e("saas", e.getMessage());
								return;
							} finally {
								httpClient.getConnectionManager().shutdown();
							}
							Gson gson = new Gson();
							Map map=null;
							try{
								map = gson
										.fromJson(
												jsonStr,
												new TypeToken<Map<String, ?>>() {
												}.getType());
								// If the JSON is malformed or lacks a boolean "result", the
								// exception is printed and result stays false, so the failure
								// message is shown.
								result = (Boolean) map.get("result");
							}catch (Exception e) {
								e.printStackTrace();
							}

							// The "object" entry holds the application fields uname, datetime,
							// applyContent and applyuser that handler reads.
							if (result) {
								oneApply=(Map) map.get("object");
								data.putBoolean("result", true);
							} else {
								data.putBoolean("result", false);
								data.putString("msg", "获取申请信息失败!");
							}
						} else {
							// The client is shut down on every exit path: in the catch blocks, in
							// the finally after reading the body, and here.
							httpClient.getConnectionManager().shutdown();
							data.putBoolean("result", false);
						}
						message.setData(data);
						handler.sendMessage(message);
					}
				}
			}).start();
		}
	}
	/**
	 * Fetches the user tree for picking an approver. Transport and parse failures are posted to
	 * handler for a toast, and success is posted to spHandler.
	 */
	public void shenpi(){
		new Thread(new Runnable() {
			public void run() {
				Message msg=new Message();
				Bundle bundle=new Bundle();
				// 取得session id
				SharedPreferences pref = getSharedPreferences("cookie",
						Activity.MODE_PRIVATE);
				String sessionId = pref.getString("JSESSIONID", "");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

				HttpResponse response;
				try {
					HttpPost httppost = new HttpPost(
							"https://app-server.example/saas/moble/showOrgUser.action");
					// This request carries only the session cookie and no body.
					httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
					response = httpClient.execute(httppost);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();// 请求超时
					httpClient.getConnectionManager().shutdown();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					e.printStackTrace();// 其他错误
					httpClient.getConnectionManager().shutdown();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return;
				}

				Message message = new Message();
				Bundle data = new Bundle();
				// 如果状态码为200,就是正常返回
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonStr;
					try {
						jsonStr = EntityUtils.toString(response.getEntity(),
								"utf-8");
					} catch (Exception e) {
						data.putBoolean("otherException", true);
						message.setData(data);
						handler.sendMessage(message);
						Log.e("saas", String.valueOf(e.getMessage()));
						return;
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
					Gson gson = new Gson();
					try{
						// The whole response body is bound to an HttpNode; a bind failure is
						// reported as otherException, and httpNode keeps its previous value.
						httpNode = gson.fromJson(jsonStr,
								new TypeToken<HttpNode>() {
								}.getType());
					}catch (Exception e) {
						e.printStackTrace();
						data.putBoolean("otherException", true);
						message.setData(data);
						handler.sendMessage(message);
						return;
					}
				} else {
					// A non-200 status sets both result false and otherException, and handler
					// shows the otherException toast.
					httpClient.getConnectionManager().shutdown();
					data.putBoolean("result", false);
					data.putBoolean("otherException", true);
					message.setData(data);
					handler.sendMessage(message);
					return;
				}
				message.setData(data);
				// The data bundle is empty here; spHandler reuses it as the container for the tree
				// passed to TreeActivity.
				spHandler.sendMessage(message);
			}
		}).start();
		
	}
	/**
	 * Turns httpNode into a tree with TreeControl.getTree and opens TreeActivity with the flag
	 * "sp" and the current ids.
	 */
	private Handler spHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// httpNode is null only if no bind has succeeded yet.
			if (httpNode == null) {
				Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
				TreeControl tc=new TreeControl();
			Intent intent = new Intent(ApplyApproveActivity.this,
					com.pridelia.mb.approve.TreeActivity.class);
			intent.putExtra("flag", "sp");
			// String.valueOf of a null Integer gives the text "null", so before the detail has
			// loaded this extra is "null".
			intent.putExtra("applyUserId", ""+String.valueOf(applyUserId));
			intent.putExtra("applyId", ""+String.valueOf(applyId));
			// The tree built from httpNode is passed as a Serializable under "node" in a nested
			// bundle extra.
			bundle.putSerializable("node", tc.getTree(httpNode, null));
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent,RESULT_SELECT_USER);
		}
	};
	
	//点击提交按钮
	class approveSubmitListener implements OnClickListener{

		/**
		 * Posts the decision with the approver's comment and the chosen approver id to
		 * startApproveApply.
		 */
		@Override
		public void onClick(View view) {
			// The request goes out only when CommUtils.click() returns true.
			Boolean flag = CommUtils.click();
			if(flag){
				// The view texts are read here on the UI thread and captured as finals, because
				// the worker thread must not touch views.
				final String content = approveContent.getText().toString();
				final String approverId = applyUserid.getText().toString();
				 Message msg=new Message();
				 Bundle bundle=new Bundle();
			       // With no network no loading dialog is created and the error goes through
			       // handler, not subHandler.
			       if(!NetWorkUtils.isNetworkAvailable(ApplyApproveActivity.this.getApplicationContext())){
					   msg=new Message();
					   bundle=new Bundle();
					   bundle.putBoolean("NetError", true);
					   msg.setData(bundle);
					   handler.sendMessage(msg);
					}else{
			        // The dialog is shown before the thread starts and stays up until subHandler
			        // dismisses it.
			        mLoading=LoadingDialog.createLoadingDialog(ApplyApproveActivity.this,"加载中...");
			        mLoading.show();  
			new Thread(new Runnable() {
				public void run() {
					Message msg=new Message();
					Bundle bundle=new Bundle();
					// 取得session id
					SharedPreferences pref = getSharedPreferences("cookie",
							Activity.MODE_PRIVATE);
					String sessionId = pref.getString("JSESSIONID", "");
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

					HttpResponse response;
					Message message = new Message();
					Bundle data = new Bundle();
					HttpPost httppost;
					MultipartEntity mpEntity;
					try {
						httppost = new HttpPost(
								"https://app-server.example/saas/moble/startApproveApply.action");
						httppost.setHeader("Cookie", new StringBuilder().append("JSESSIONID=")
								.append(sessionId).toString());
						mpEntity = new MultipartEntity();
				        // All four parts are UTF-8 text parts: opo is the state (0 or 1), content
				        // may be empty, and approvalid is the applyUserid text.
				        mpEntity.addPart("opo",new StringBody(state.toString(), Charset.forName("UTF-8")));
				        mpEntity.addPart("content",new StringBody(content,Charset.forName("UTF-8")));
				        mpEntity.addPart("approvalid",new StringBody(approverId,Charset.forName("UTF-8")));
				        mpEntity.addPart("applyId",new StringBody(applyId.toString(),Charset.forName("UTF-8")));
					} catch (Exception e) {
						e.printStackTrace();// 其他错误
						httpClient.getConnectionManager().shutdown();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}
					new ImageFactory();
					String jsonStr;
					boolean result=false;
					// Execute, reading the body and parsing share one try, and the finally shuts
					// the client down however the block ends.
					try {
				        httppost.setEntity(mpEntity);
						response = httpClient.execute(httppost);
						jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
						Gson gson = new Gson();
						Map map=null;
						try{
							map = gson
									.fromJson(
											jsonStr,
											new TypeToken<Map<String, ?>>() {
											}.getType());
							// A parse failure leaves map null, so the following msg lookup throws
							// and control goes to the outer catch.
							result = (Boolean) map.get("result");
						}catch (Exception e) {
							e.printStackTrace();
						}
						// Both branches forward the server's msg; only the result flag differs,
						// and it selects the dialog or the toast in subHandler.
						if (result) {
							msgResult=(String) map.get("msg");
							data.putString("msg", msgResult);
							data.putBoolean("result", true);
						} else {
							msgResult=(String) map.get("msg");
							data.putString("msg", msgResult);
							data.putBoolean("result", false);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						// subHandler reads no otherException key, so this message ends in its
						// result-false branch, which dismisses the loading dialog and toasts a
						// null msg.
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						subHandler.sendMessage(msg);
						return;
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
					message.setData(data);
					subHandler.sendMessage(message);
				}
			}).start();
	       }
		}
	}
	}
		/**
		 * Handles submit outcomes: NetError, then success or failure by the result flag. Each
		 * branch dismisses mLoading when it exists.
		 */
		private Handler subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				boolean neterror = bundle.getBoolean("NetError");
				if (neterror) {
					if (mLoading != null) {
					mLoading.dismiss();
					}
					CommUtils.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
				} else {
					if (mLoading != null) {
						mLoading.dismiss();
				    }
					boolean result = bundle.getBoolean("result");
					if (result) {
						// The submit button stops responding to clicks so the same decision is not
						// posted twice while the dialog is open.
						approve_submit.setClickable(false);
						String sm = bundle.getString("msg");
						CustomDialog.Builder builder = new CustomDialog.Builder(
								ApplyApproveActivity.this);
						builder.setTitle("提示");
						builder.setMessage(sm);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The result goes back on the launching intent with
										// pageFlag echoed and isSuccess true; the activity
										// finishes only when the dialog is confirmed.
										intent.putExtra("pageFlag", pageFlag);
										intent.putExtra("isSuccess", true);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
						builder.create().show();
					} else {
						// mLoading was already dismissed above, so this second check only repeats
						// the call.
						if (mLoading != null) {
							mLoading.dismiss();
					    }
						String sm = bundle.getString("msg");
						Toast.makeText(getApplicationContext(),
								sm, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls are paired with the lifecycle callbacks
		// so each visible period is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
