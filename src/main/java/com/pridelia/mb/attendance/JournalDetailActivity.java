/*
 * Shows one work-journal entry fetched from the server by id, and lets a reviewer post a quick
 * comment on it. onCreate reads the rzId, state, pageFlag and msgFlag extras, initView picks which
 * sections are visible from pageFlag and state, and initEvent wires the title-bar comment button.
 * onStart posts the journal id on a background thread with the saved session cookie, stores the
 * reply in oneJournal, and sends outcome flags in a Bundle to handler, which fills the views on
 * the main thread. A submitted comment goes through dpSubListener on another thread, whose result
 * reaches dphandler, which closes the progress dialog and then finishes the screen or shows the
 * server message.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.Prevent_Repeat_Click;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class JournalDetailActivity extends BaseActivity {
	/**
	 * Launch intent; dphandler later adds isRefresh to it and returns it as the activity result.
	 */
	private android.content.Intent intent;// 获取传递的值
	private EditText dpnr; // 点评内容
	private TextView dpr; // 点评人
	private TextView pjsj; // 评价时间
	private EditText jrzj; // 今日总结
	private EditText mrjh; // 明日计划
	private TextView cjsj; // 创建时间
	private TextView tjr; // 提交人
	private TextView csr; // 抄送人
	private EditText xdth; // 需要提供的协调与帮助
	private LinearLayout ksdpbj; // 快速点评外边局
	private EditText ksdp; // 快速点评
	private RelativeLayout tjrbj; // 提交人外部局
	private RelativeLayout dpsjbj; // 点评时间外部局
	private LinearLayout dpnrbj; // 点评内容外部局
	private TextView journalId;// 日志id
	private TextView line; // 快速点评分隔线
	private TextView line1; // 评价时间分隔线
	/**
	 * Compared against "myjournal" and "mycopy"; any other value, including null, gets the
	 * reviewer layout in initView.
	 */
	private String pageFlag;// myjournal,我的日志
										// mycopy,我抄送的日志
	private String msgFlag;// 点评后返回的标示

	/**
	 * Upper bound on comment length, checked after emoji filtering and before submission.
	 */
	int MAXLENG_CONTENT = 1500;
	/**
	 * Written by the fetch thread just before its message is sent, and read by handler afterwards;
	 * expected to hold "oneJournalMap" and "copyUsers".
	 */
	private Map oneJournal = null; // 单条日志数据
	/**
	 * Last "msg" value from a comment submission, or null when the reply could not be parsed.
	 */
	private String msgResult = null;
	/**
	 * Sent as the rzId form parameter in both the fetch and the comment request.
	 */
	private Integer rzId = null;
	/**
	 * Consulted only when pageFlag is neither "myjournal" nor "mycopy".
	 */
	private Integer state = null;// 为0,代表未点过评，否则代表已点过评
	/**
	 * Parses server timestamps; dateFormat2 rewrites them for display, dropping the 'T' and the
	 * seconds. Both are used only inside handler on the main thread.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal_detail);
		SysApplication.getInstance().addActivity(this);
		// 公共头部
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_journal_detail_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,  View.GONE, View.GONE,  View.GONE);
		commonTitleBarView.getLeftTextView().setText(R.string.rz);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
				backAnim();
			}
		});
		// The rzId and state extras must be numeric strings, because Integer.parseInt throws on
		// null or non-numeric text.
		intent = this.getIntent();
		this.rzId = Integer.parseInt(intent.getStringExtra("rzId"));
		this.state = Integer.parseInt(intent.getStringExtra("state"));
		this.pageFlag = intent.getStringExtra("pageFlag");
		this.msgFlag = intent.getStringExtra("msgFlag");
		// initView must run after pageFlag and state are read, because its visibility choices
		// depend on them.
		initView();
		initEvent();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		cjsj = (TextView) findViewById(R.id.cjsj);
		csr = (TextView) findViewById(R.id.csr);
		dpr = (TextView) findViewById(R.id.dpr);
		jrzj = (EditText) findViewById(R.id.jrzj);
		mrjh = (EditText) findViewById(R.id.mrjh);
		xdth = (EditText) findViewById(R.id.xdth);
		ksdpbj = (LinearLayout) findViewById(R.id.ksdpbj);
		ksdp = (EditText) findViewById(R.id.ksdp);
		tjr = (TextView) findViewById(R.id.tjr);
		tjrbj = (RelativeLayout) findViewById(R.id.tjrbj);
		line = (TextView) findViewById(R.id.line);
		dpnrbj = (LinearLayout) findViewById(R.id.dpnrbj);
		dpnr = (EditText) findViewById(R.id.dpnr);
		dpsjbj = (RelativeLayout) findViewById(R.id.dpsjbj);
		pjsj = (TextView) findViewById(R.id.pjsj);
		line1 = (TextView) findViewById(R.id.line1);
		journalId = (TextView) findViewById(R.id.journalId);
		
		// Own journal: no quick comment, no submitter row, no comment button, but the review time
		// and review text are shown.
		if ("myjournal".equals(pageFlag)) {
			ksdpbj.setVisibility(View.GONE);
			tjrbj.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			commonTitleBarView.getRightTextView().setVisibility(View.GONE);
			dpsjbj.setVisibility(View.VISIBLE);
			dpnrbj.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		} else if ("mycopy".equals(pageFlag)) {
			ksdpbj.setVisibility(View.GONE); // 不显示快速点评
			commonTitleBarView.getRightTextView().setVisibility(View.GONE); // 不显示点评按钮
			tjrbj.setVisibility(View.VISIBLE); // 显示提交人
			line.setVisibility(View.VISIBLE);
			dpnrbj.setVisibility(View.VISIBLE);
			dpsjbj.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		} else {
			// Reviewer view: 0 means not yet reviewed, so the input box and the "点评" button appear
			// and the empty review rows are hidden; any other value shows the existing review
			// instead.
			if (state == 0) {
				dpnrbj.setVisibility(View.GONE);
				ksdpbj.setVisibility(View.VISIBLE); // 显示快速点评
				commonTitleBarView.getRightTextView().setVisibility(
								View.VISIBLE); // 显示点评
				commonTitleBarView.setRightText("点评");
				dpsjbj.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			} else {
				dpnrbj.setVisibility(View.VISIBLE);
				ksdpbj.setVisibility(View.GONE); // 不显示快速点评
				commonTitleBarView.getRightTextView().setVisibility(
								View.GONE); // 不显示点评按钮
				dpsjbj.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
			}
			tjrbj.setVisibility(View.VISIBLE); // 显示提交人
			line.setVisibility(View.VISIBLE);
		}
	}

	private void initEvent() {
		// 点评
		this.commonTitleBarView.getRightTextView().setOnClickListener(
						new android.view.View.OnClickListener() {
							public void onClick(View v) {
								// isFastClick drops a second tap that comes too soon, so one
								// comment is not posted twice.
								if (!Prevent_Repeat_Click.isFastClick()) {
									String dpnrcontent = ksdp.getText().toString();
									if (dpnrcontent == null || "".equals(dpnrcontent.trim())) {
										CommUtils.showToast("点评内容不能为空！");
									} else {
										// 表情过滤
										if (TextUtils.isEmpty(
														EmojiFilter.filterEmoji(dpnrcontent))) {
											UIHelper.ToastMessage(
															JournalDetailActivity.this,
															getResources().getString(R.string.nosupportemoji));
											ksdp.setText("");
										} else {
											dpnrcontent = EmojiFilter.filterEmoji(dpnrcontent);
											// Length is measured on the filtered text; for example
											// 1501 remaining characters are rejected and 1500 are
											// allowed.
											if (dpnrcontent.length() > MAXLENG_CONTENT) {
												UIHelper.ToastMessage(context,
																"点评内容长度不能大于"
																				+ MAXLENG_CONTENT
																				+ "个字符");
											} else {
												dpSubListener(dpnrcontent); // 点评提交
											}
										}
									}
								}
							}
						});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key is consumed here so the screen closes with backAnim.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			backAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 开始请求后台数据
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen fetches the journal again; without a
		// network the NetError flag goes straight to handler.
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			// 没有网络,提示!
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences cookies = getSharedPreferences("cookie",
									Context.MODE_PRIVATE);
					String sessionId = cookies.getString("JSESSIONID", "");
					// A new client for each request, with a 5000 ms limit on connecting.
					HttpClient httpClient = new DefaultHttpClient();
					// 设置超时
					httpClient.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					HttpResponse response = null;
					try {
						// 创建请求参数
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("rzId", rzId
										.toString()));
						HttpPost httppost = new HttpPost(
										"https://service.example/saas/moble/getOneJournal.action");
						// Session id saved under "cookie"/"JSESSIONID"; an empty string is sent
						// when none was stored.
						httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
						// 设置post参数
						httppost.setEntity(new UrlEncodedFormEntity(params,
										HTTP.UTF_8));
						// 向服务器发送post请求
						response = httpClient.execute(httppost);
					} catch (ConnectTimeoutException ctex) { // 超时错误
						// ConnectTimeoutException is caught ahead of the general catch, so a
						// timeout gets its own flag and toast.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("timeout", true);
						msg.setData(bundle);
						// 发送请求失败
						handler.sendMessage(msg);
						return;
					} catch (Exception e) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						// 发送请求失败
						handler.sendMessage(msg);
						return;
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// Any status other than 200 falls through to result false, which handler shows
					// as "获取单条数据失败".
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String jsonStr = "";
						try {
							jsonStr = EntityUtils.toString(response.getEntity(),
											"utf-8");
						} catch (Exception e) {
							Log.e("saas", String.valueOf(e.getMessage()));
							bundle.putBoolean("otherException", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						}
						Gson gson = new Gson();
						Map json = null;
						// Stays false if the JSON cannot be parsed or has no boolean "result", so
						// bad replies are treated as failures.
						boolean result = false;
						try {
							json = gson.fromJson(jsonStr,
											new TypeToken<Map<String, ?>>() {
											}.getType());
							result = (Boolean) json.get("result");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result) {
							// Stored before the message is sent, so handler reads the new data
							// when it runs.
							oneJournal = (Map) json.get("object");
							bundle.putBoolean("result", true);
						} else {
							bundle.putBoolean("result", false);
						}
					} else {
						bundle.putBoolean("result", false);
					}
					msg.setData(bundle);
					// 更新主界面UI
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 更新主线程中UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Flags are tested in order NetError, timeout, otherException, result; a missing key
			// reads as false.
			Bundle bundle = msg.getData();
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) { // 网络错误
				Toast.makeText(getApplicationContext(),
								"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT)
								.show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) { // 超时
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
									Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle.getBoolean("otherException");
					if (otherException) { // 其他异常
						Toast.makeText(getApplicationContext(), "连接失败！",
										Toast.LENGTH_SHORT).show();
					} else {
						boolean result = bundle.getBoolean("result");
						if (result) {
							// 下面就是获取单条日志的所有信息
							Map oneJournalMap = (Map) oneJournal
											.get("oneJournalMap");
							List<Map> copyUsers = (List<Map>)oneJournal.get("copyUsers");
							
							//注意日期处理的地方
							try {
								// If the timestamp cannot be parsed, the exception is printed and
								// the creation time is left unchanged.
								Date createDate = dateFormat1.parse((String) oneJournalMap.get("cjsj"));
								cjsj.setText(dateFormat2.format(createDate));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							tjr.setText((String) oneJournalMap.get("tjrname"));//提交人

							//抄送人
							if (copyUsers != null && copyUsers.size() > 0) {
								StringBuffer sb = new StringBuffer();
								Map oneCopyUser = null;
								// Names are joined with a full-width comma and the trailing one is
								// cut off; for users A and B, "A，B，" becomes "A，B".
								for (int i = 0; copyUsers != null && (i < copyUsers.size()); i++) {
									oneCopyUser = copyUsers.get(i);
									String copyname = (String) oneCopyUser.get("name");
																																
									sb.append(copyname + "，");
								}
								csr.setText(sb.toString().substring(0,
												sb.length() - 1));
							} else {
								csr.setText("无抄送人");
							}

							dpr.setText((String) oneJournalMap.get("pjrname"));//点评人
							try {
								String pjsjtime = (String) oneJournalMap
												.get("pjsj");//点评的时间
								// A null or empty review time shows "暂无" instead of being parsed.
								if (pjsjtime != null && (!"".equals(pjsjtime))) {
									Date createDate = dateFormat1
													.parse(pjsjtime);
									pjsj.setText(dateFormat2.format(createDate));
								} else {
									pjsj.setText("暂无");
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							jrzj.setText((String) oneJournalMap.get("jrzj"));//今日总结

							mrjh.setText((String) oneJournalMap.get("mrjh"));//明日计划

							xdth.setText((String) oneJournalMap.get("xdth"));//需要提供的协调和帮助

							String dpcontent = (String) oneJournalMap
											.get("pjnr");   //点评的内容

							// An empty review text shows "暂无评价".
							if (dpcontent == null || "".equals(dpcontent)) {
								dpnr.setText("暂无评价");
							} else {
								dpnr.setText(dpcontent);
							}
							
							// Gson reads JSON numbers in an untyped map as Double, so an id of 12
							// is shown as "12.0".
							journalId.setText(((Double)oneJournalMap.get("id")).toString());
						} else {
							Toast.makeText(getApplicationContext(),
											"获取单条数据失败", Toast.LENGTH_SHORT)
											.show();
						}
					}
				}
			}
		}
	};

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// Same close path as the title-bar back button: finish and then backAnim.
		super.onBackPressed();
		this.finish();
		backAnim();
	}
	/**
	 * 评论
	 */
	public void dpSubListener(final String jrzjcontent) {
		// Without a network the NetError flag goes to handler for its toast, not to dphandler, and
		// no progress dialog is shown.
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			// 没有网络,提示!
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			// The dialog opens before the thread starts; the catch paths close it on the worker
			// thread, and the other paths close it in dphandler.
			showProgressDialog(context, R.string.submit_ing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences cookies = getSharedPreferences("cookie",
									Context.MODE_PRIVATE);
					String sessionId = cookies.getString("JSESSIONID", "");
					HttpClient httpClient = new DefaultHttpClient();
					// 设置超时
					httpClient.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					HttpResponse response = null;
					// 定义返回信息
					Message msg = new Message();
					Bundle bundle = new Bundle();
					try {
						// 创建请求参数
						List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
						// Same journal id as the fetch, paired with the comment text.
						params.add(new BasicNameValuePair("rzId", rzId
										.toString()));
						// The filter runs again on text that initEvent already filtered.
						params.add(new BasicNameValuePair("dpnrcontent",
										EmojiFilter.filterEmoji(jrzjcontent)));
		
						HttpPost httppost = new HttpPost(
										"https://service.example/saas/moble/startDianp.action");
						httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
						// 设置post参数
						httppost.setEntity(new UrlEncodedFormEntity(params,
										HTTP.UTF_8));
						// 向服务器发送post请求
						response = httpClient.execute(httppost);
					} catch (ConnectTimeoutException ctex) { // 超时错误
						// Connection failures report through handler, which shows only the timeout
						// or failure toast.
						closeProgressDialog();
						bundle.putBoolean("timeout", true);
						msg.setData(bundle);
						// 发送请求失败
						handler.sendMessage(msg);
						return;
					} catch (Exception e) {
						closeProgressDialog();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						// 发送请求失败
						handler.sendMessage(msg);
						return;
					}
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String jsonStr = "";
						try {
							jsonStr = EntityUtils.toString(response.getEntity(),
											"utf-8");
						} catch (Exception e) {
							Log.e("saas", String.valueOf(e.getMessage()));
							closeProgressDialog();
							bundle.putBoolean("otherException", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						}
						Gson gson = new Gson();
						Map json = null;
						boolean result = false;
						try {
							json = gson.fromJson(jsonStr,
											new TypeToken<Map<String, ?>>() {
											}.getType());

							result = (Boolean) json.get("result");
						} catch (Exception e) {
				
							e.printStackTrace();
						}
						// On success the server "msg" is stored in the Bundle as well, but
						// dphandler uses it only in the failure branch.
						if (result) { // 点评提交成功

							msgResult = (String) json.get("msg");
							
							bundle.putString("msg", msgResult);
							bundle.putBoolean("result", true);
						} else {
							// 返回内容无法解析时没有提示信息
							msgResult = json != null ? (String) json.get("msg") : null;
							bundle.putString("msg", msgResult);
							bundle.putBoolean("result", false);
						}
					} else {
						// A non-200 reply puts no "msg" key, so the failure toast gets a null
						// text.
						bundle.putBoolean("result", false);
					}
					msg.setData(bundle);
					// 更新主界面UI
					dphandler.sendMessage(msg);
				}

			}).start();
		}
	}
	/**
	 * 处理点评提交结果
	 */
	private Handler dphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog first, so it never stays open after any reply that reaches here.
			closeProgressDialog();
			Bundle bundle = msg.getData();
			boolean result = bundle.getBoolean("result");
			if (result) {
				bundle.getString("msg");
				// msgFlag "msg" just closes the screen; any other value returns result code 6 with
				// isRefresh true so the caller can reload its list.
				if (msgFlag.equals("msg")) {
					finish();
				} else {
					intent.putExtra("isRefresh", true);
					setResult(6, intent);
					finish();
					backAnim(); // 返回
				}
			} else {
				// Shows the server's failure message, which may be null as noted above.
				String sm = bundle.getString("msg");
				Toast.makeText(getApplicationContext(), sm, Toast.LENGTH_SHORT)
								.show();
			}
		}
	};
	
}
