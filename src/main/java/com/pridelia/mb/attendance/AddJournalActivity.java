/*
 * Collects three text fields, one required reviewer and optional copy recipients, then posts them
 * as a multipart form on a worker thread and reports the outcome through the main-thread handler.
 * Each picker button starts a thread that fetches an organisation tree into the shared httpNode
 * field. It then hands off to dpHandler or copyHandler, which put that tree into a
 * JourTreeActivity launch. The picked ids come back through onActivityResult into TextViews that
 * the submit listener reads later. Both network paths send the JSESSIONID stored in the "cookie"
 * preferences, and their failures reach handler as boolean flags in a Bundle.
 */
package com.pridelia.mb.attendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class AddJournalActivity extends BaseActivity {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: the copy
	 * picker uses 1 and the reviewer picker uses 2.
	 */
	public static final int RESULT_SELECT_CSUSERS = 1;
	public static final int RESULT_SELECT_DPUSER = 2;
	
	/**
	 * Upper limit, in String.length() units, for each of the three text fields; SubListener checks
	 * it before any other validation.
	 */
	int MAXLENG_CONTENT = 1500;
	
	private EditText jrzj;
	private EditText mrjh;
	private EditText xdth;
	
	private Button copyfw;
	private Button dpuser;
	private RelativeLayout copyusershow;
	
	/**
	 * The selected ids are kept only as the text of these views, and the submit listener reads
	 * them back with getText.
	 */
	private TextView dpUserid;
	private TextView cpUserIds;
	private TextView cpUserNames; 
	
	/**
	 * Written by dingping on a worker thread and read by dpHandler or copyHandler on the main
	 * thread; each fetch replaces it.
	 */
	HttpNode httpNode = null;
	
	/**
	 * Kept so the success path in handler can add isSuccess and return it as the activity result.
	 */
	private Intent backIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_addjournal);
		SysApplication.getInstance().addActivity(AddJournalActivity.this);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_attendance_addjournal_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE,View.VISIBLE,View.GONE,View.VISIBLE,View.GONE);
		commonTitleBarView.getLeftTextView().setText(R.string.rz);
		commonTitleBarView.getRightTextView().setText(R.string.add_journal);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		// The whole title bar gets the close listener, while the right text view gets the submit
		// listener.
		commonTitleBarView.setOnClickListener(reBack);
		commonTitleBarView.getRightTextView().setOnClickListener(new SubListener());
		backIntent = getIntent();
		initView();
		initEvent();
	}
	
	public void initView(){
		jrzj = (EditText) findViewById(R.id.jrzj);
		mrjh = (EditText) findViewById(R.id.mrjh);
		xdth = (EditText) findViewById(R.id.xdth);
		
		copyfw = (Button) findViewById(R.id.copyfw);
		dpuser = (Button) findViewById(R.id.dpuser);
		copyusershow = (RelativeLayout) findViewById(R.id.copyusershow);
		dpUserid = (TextView) findViewById(R.id.dpUserid);
		cpUserIds = (TextView) findViewById(R.id.cpUserIds);
		cpUserNames = (TextView) findViewById(R.id.cpUserNames);
		
		// Stays hidden until onActivityResult receives a copy-recipient selection.
		copyusershow.setVisibility(View.GONE);
	}
	
	private void initEvent(){
		copyfw.setOnClickListener(new OnClickListener() {
			// Per-button timestamp that drops repeated taps. If a tap is accepted at t=10000 ms, a
			// tap at t=12000 gives 2000, which is not over 3000, so it is ignored; a tap at
			// t=13001 goes through.
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis() - lastClick > 3000){
					lastClick = System.currentTimeMillis();
					dingping("copy");
				}
				
			}
		});
		
		dpuser.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis() - lastClick > 3000){
					lastClick = System.currentTimeMillis();
					dingping("dp");
				}
				
			}
		});
	}
	
	/**
	 * Closes without calling setResult, unlike the success path in handler, which sets result code
	 * 7.
	 */
	private OnClickListener reBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			backAnim();
		}
	};
	/**
	 * Validates in a fixed order and stops with a toast at the first failure: each field's length
	 * against MAXLENG_CONTENT, then a chosen reviewer, then non-blank jrzj text, then jrzj not
	 * consisting only of emoji, then network availability. Only after all of these does it start
	 * the upload thread.
	 */
	class SubListener implements OnClickListener {

		private long lastClick = 0;
		@Override
		public void onClick(View v) {
			// The 5000 ms window starts before validation, so even a rejected tap blocks another
			// submit for five seconds.
			if (System.currentTimeMillis() - lastClick > 5000) {
				lastClick = System.currentTimeMillis();
				
				String jrzjcontent = jrzj.getText().toString();
				if(jrzjcontent!=null&&jrzjcontent.length()>MAXLENG_CONTENT){
					UIHelper.ToastMessage(context, "今日总结内容长度不能大于"+MAXLENG_CONTENT+"个字符");
				}else{
					String mrjhcontent = mrjh.getText().toString();
					if(mrjh!=null&&mrjhcontent.length()>MAXLENG_CONTENT){
						UIHelper.ToastMessage(context, "明日计划内容长度不能大于"+MAXLENG_CONTENT+"个字符");
					}else{
						String xdthcontent = xdth.getText().toString();
						if(xdthcontent!=null&&xdthcontent.length()>MAXLENG_CONTENT){
							UIHelper.ToastMessage(context, "心得体会内容长度不能大于"+MAXLENG_CONTENT+"个字符");
						}else{
							final String cpuserIds = cpUserIds.getText().toString();
							final String dpuserid = dpUserid.getText().toString();
							//校验点评人
							if(dpuserid==null||"".equals(dpuserid)){
								Toast.makeText(getApplicationContext(), "请选择点评人！", Toast.LENGTH_SHORT).show();
								return;
							}
							
							//校验工作总结
							if(jrzjcontent==null||"".equals(jrzjcontent.trim())){
								Toast.makeText(getApplicationContext(), "请填写今日工作总结!", Toast.LENGTH_SHORT).show();
								return;
							}
							// If stripping emoji leaves nothing, the field held only emoji, so it
							// is cleared for retyping. The other two fields are not checked this
							// way; their emoji are simply stripped when the parts are built.
							if(TextUtils.isEmpty(EmojiFilter.filterEmoji(jrzjcontent))){
								UIHelper.ToastMessage(AddJournalActivity.this, getResources().getString(R.string.nosupportemoji));
								jrzj.setText("");
								return;
							}
							// The offline case is routed through handler with NetError, so the
							// toast is shown by the same code that reports worker-thread failures.
							if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putBoolean("NetError", true);
								msg.setData(data);
								handler.sendMessage(msg);
								return;
							}
							showProgressDialog(context, R.string.submit_ing);
							new Thread(new Runnable(){
								@Override
								public void run() {
									// With no saved session this yields an empty string, and the
									// header becomes just "JSESSIONID=".
									SharedPreferences pref = AddJournalActivity.this.getSharedPreferences("cookie", Context.MODE_PRIVATE);
									String sessionId = pref.getString("JSESSIONID", "");
									HttpClient httpClient = new DefaultHttpClient();
									httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
									httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
									HttpPost httpPost;
									Message message = new Message();
									Bundle data = new Bundle();
									MultipartEntity mpEntity;
									// Building the entity is kept separate from sending it, so a
									// failure here is reported as otherException before any
									// connection is opened.
									try {
										httpPost = new HttpPost("https://app-server.example/saas/moble/addJournal.action");
										httpPost.setHeader("Cookie", "JSESSIONID="+sessionId);
										mpEntity = new MultipartEntity();
										mpEntity.addPart("jrzjcontent", new StringBody(
												EmojiFilter.filterEmoji(jrzjcontent), Charset.forName("UTF-8")));//今日总结
										mpEntity.addPart("mrjhcontent", new StringBody(
												EmojiFilter.filterEmoji(mrjhcontent), Charset.forName("UTF-8")));//明日计划
										mpEntity.addPart("xdthcontent", new StringBody(
												EmojiFilter.filterEmoji(xdthcontent), Charset.forName("UTF-8")));//心得体会
										// Sends whatever cpUserIds displays, so with no copy
										// recipients picked this is that view's current text.
										mpEntity.addPart("strIds", new StringBody(cpuserIds, Charset.forName("UTF-8")));//查阅日志用户ID
										mpEntity.addPart("dpUserid", new StringBody(dpuserid, Charset.forName("UTF-8")));//点评人
									} catch (Exception e) {
										closeProgressDialog();
										data.putBoolean("otherException", true);
										message.setData(data);
										handler.sendMessage(message);
										return;
									}
									HttpResponse response = null;
									try{
										httpPost.setEntity(mpEntity);
										response = httpClient.execute(httpPost);
										// The body is read whatever the status code; a non-JSON
										// body makes fromJson throw, and the outer catch turns
										// that into otherException.
										String jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
										boolean result = false;
										Gson gson = new Gson();
										Map<String, ?> map = null;
										try {
											map = gson.fromJson(jsonStr, 
													new TypeToken<Map<String, ?>>(){}.getType());
											// Expects a JSON object such as
											// {"result":true,"msg":"..."}. A missing or null
											// "result" makes the unboxing throw, which is rethrown
											// and reported as otherException.
											result = (Boolean) map.get("result");
										} catch (Exception e) {
											e.printStackTrace();
											throw e;
										}
										// Both branches copy "msg"; only the result flag differs,
										// and handler uses that flag to decide whether to close
										// the screen.
										if(result) {
											msgResult = (String) map.get("msg");
											data.putString("msg", msgResult);
											data.putBoolean("result", true);
										}else{
											msgResult = (String) map.get("msg");
											data.putString("msg", msgResult);
											data.putBoolean("result", false);
										}
									}catch(Exception e){
										e.printStackTrace();
										data.putBoolean("otherException", true);
									}finally{
										// Runs on success and on failure, so the client's
										// connections are released either way.
										httpClient.getConnectionManager().shutdown();
									}
									// The outer catch does not return, so a message carrying
									// otherException is still delivered here.
									message.setData(data);
									handler.sendMessage(message);
								}
								
							}).start();
						
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Holds the last server message; it is written by the upload thread.
	 */
	private String msgResult = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way the title bar's back listener does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			backAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks the flags in the order NetError, timeout, otherException, result, and the first true
	 * one wins. A Bundle with none of them set reads every flag as false and ends in the failure
	 * branch, showing whatever "msg" holds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			Bundle data = msg.getData();
			boolean neterror = data.getBoolean("NetError");
			if(neterror){
				Toast.makeText(getApplicationContext(), 
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			boolean timeout = data.getBoolean("timeout");
			if(timeout){
				Toast.makeText(getApplicationContext(), 
						"连接超时,请稍等片刻!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			boolean otherException = data.getBoolean("otherException");
			if(otherException){
				Toast.makeText(getApplicationContext(), 
						"连接失败！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			boolean result = data.getBoolean("result");
			if (result) {
				String sm = data.getString("msg");
				Toast.makeText(getApplicationContext(), 
						sm,
						Toast.LENGTH_SHORT).show();
				backIntent.putExtra("isSuccess", true);
				// Result code 7 together with isSuccess=true tells the caller that a journal was
				// added.
				AddJournalActivity.this.setResult(7, backIntent); 
				AddJournalActivity.this.finish();
				AddJournalActivity.this.backAnim();
			}else{
				String sm = data.getString("msg");
				Toast.makeText(getApplicationContext(), 
						sm,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Receives the empty Bundle from dingping once httpNode has been parsed. It stores the tree
	 * built by JourTreeControl.getTree(httpNode, null) under "node" and opens the picker with flag
	 * "dp".
	 */
	private Handler dpHandler = new Handler() { 
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			
			JourTreeControl tc = new JourTreeControl();
			Intent intent = new Intent(AddJournalActivity.this, JourTreeActivity.class);
			intent.putExtra("flag", "dp");
			b.putSerializable("node", tc.getTree(httpNode,null));
			intent.putExtra("bundle", b);
			startActivityForResult(intent,RESULT_SELECT_DPUSER);
		};
	};
	/**
	 * Same as dpHandler, but builds the tree with JourTreeControl1, sets flag "copy" and uses the
	 * copy request code.
	 */
	private Handler copyHandler = new Handler() { 
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			
			JourTreeControl1 tc = new JourTreeControl1();
			Intent intent = new Intent(AddJournalActivity.this, JourTreeActivity.class);
			intent.putExtra("flag", "copy");
			b.putSerializable("node", tc.getTree(httpNode,null));
			intent.putExtra("bundle", b);
			startActivityForResult(intent,RESULT_SELECT_CSUSERS);
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as leaving the picker with back, keeps the current
		// selections.
		if(resultCode == RESULT_OK){
			Bundle UsersBuddle;
			String strIds;
			String strNames;
			switch (requestCode) {
			case RESULT_SELECT_CSUSERS:
				UsersBuddle = data.getExtras();
				strIds = UsersBuddle.getString("strIds");
				strNames = UsersBuddle.getString("strNames");
				copyusershow.setVisibility(View.VISIBLE);
				// Names longer than 18 characters are cut to 17 characters plus "...". A
				// 25-character list becomes 20 characters, while an 18-character one is kept
				// whole.
				if(strNames.length() > 18){
					strNames = strNames.substring(0,17)+"...";
				}
				cpUserIds.setText(strIds);
				cpUserNames.setText(strNames);
				break;
			case RESULT_SELECT_DPUSER:
				Bundle UserBuddle = data.getExtras();
				String userid = UserBuddle.getString("userid");
				String username = UserBuddle.getString("username");
				// The reviewer's name replaces the button label, and the id goes into dpUserid for
				// the submit check.
				dpuser.setText(username);
				dpUserid.setText(userid);
				break;
			}
		} 
	}
	
	/**
	 * Fetches the organisation tree on a new thread. Errors go to handler for a toast. On success
	 * the parsed tree is left in httpNode and an empty message goes to dpHandler when flag is
	 * "dp", or to copyHandler when it is "copy". Any other flag sends nothing.
	 */
	public void dingping(final String flag){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message message = new Message();
				Bundle data = new Bundle();
				SharedPreferences pref = getSharedPreferences("cookie", Context.MODE_PRIVATE);
				String sessionId = pref.getString("JSESSIONID", "");
				HttpClient httpClient = new DefaultHttpClient();
				//设置连接超时时间
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				//使用POST方法提交数据
				HttpPost httppost;
				HttpResponse response;
				try {
					httppost = new HttpPost("https://app-server.example/saas/moble/logshowOrgUser.action");
					// 设置请求头信息
					httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
					
					response = httpClient.execute(httppost);
				} catch(ConnectTimeoutException timeoutException){
					httpClient.getConnectionManager().shutdown();
					data.putBoolean("timeout", true);
					message.setData(data);
					handler.sendMessage(message);
					return;
				} catch (Exception e) {
					httpClient.getConnectionManager().shutdown();
					data.putBoolean("otherException", true);
					message.setData(data);
					handler.sendMessage(message);
					return;
				}
				// A non-200 status sets both result=false and otherException; handler checks
				// otherException first, so the generic failure toast is shown.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = null;
					try {
						jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
					} catch (Exception e) {
						Log.e("saas", String.valueOf(e.getMessage()));
						data.putBoolean("otherException", true);
						message.setData(data);
						handler.sendMessage(message);
						return;
					} finally {
						// Shuts the client down once the body has been read or has failed, before
						// the JSON is parsed.
						httpClient.getConnectionManager().shutdown();
					}
					Gson gson = new Gson();
					try {
						httpNode = gson.fromJson(jsonStr, 
								new TypeToken<HttpNode>() {}.getType());  
					} catch (Exception e) {
						e.printStackTrace();
						data.putBoolean("otherException", true);
						message.setData(data);
						handler.sendMessage(message);
						return;
					}
				} else {
					httpClient.getConnectionManager().shutdown();
					data.putBoolean("result", false);
					data.putBoolean("otherException", true);
					message.setData(data);
					handler.sendMessage(message);
					return;
				}
				// The Bundle is still empty here; the tree travels through the httpNode field, not
				// the message.
				message.setData(data);
				if("dp".equals(flag)){
					dpHandler.sendMessage(message);
				}else if("copy".equals(flag)){
					copyHandler.sendMessage(message);
				}
			}
			
		}).start();
	}
}
