/*
 * Shows one repair request fetched from the server, then lets the user cancel it or report the
 * work as finished. onStart clears the progress area, shows the loading dialog and runs
 * LoadDataTask, which stores the parsed record in oneQuestion and posts a result Bundle to
 * handler. On the main thread, handler builds the picture pager, the state label and the progress
 * rows from that record. The cancel button and endWork each send their own POST from a plain
 * Thread; cancel failures and all network errors go to handler, while the outcome of finishing the
 * work goes to workHandler. Every request reads the session id from the "cookie" preferences and
 * sends it as a JSESSIONID cookie.
 */
package com.pridelia.mb.repair;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class QuestionDetailActivity extends BaseActivity {

	/**
	 * Parsed "object" of the getOneQuestion response, written by LoadDataTask on its worker thread
	 * before it posts to handler, so handler always reads the record that matches the message.
	 * Gson returns JSON numbers in such maps as Double, so numeric values need Double casts.
	 */
	private Map oneQuestion = null; 
	/**
	 * Set from the "questionId" string extra in onCreate and reset by endWork. Every request calls
	 * toString on it, so it must be non-null before any of them runs.
	 */
	private Integer questionId = null;
	private String msgResult = null;
	private TextView regTime; 
	/**
	 * Parses the server's timestamp text; dateFormat2 then prints only the date part, so the time
	 * of day is dropped from every shown timestamp.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	private TextView questionstate;
	private TextView questionContent;
	private FrameLayout frameLayout;
	private ViewPager viewPager;
	TextView t4;
	/**
	 * Last page selected in the pager, passed on to ImageListActivity so it opens at the same
	 * picture.
	 */
	private int currentPage = 0;
	/**
	 * One indicator dot per picture, built only when there is more than one picture; while it is
	 * null the page listener does nothing.
	 */
	private ImageView[] tips;
	private int width; 
	private String msgFlag;
	/**
	 * Picture paths from the record's "pic" list; shared by the pager adapter and the click
	 * handler that opens the full image list.
	 */
	private List pics;
	Dialog mLoading;
	/**
	 * Bundle flags are checked in a fixed order (NetError, timeout, otherException, a non-empty
	 * "msg", then "result"), and only the first one that is set is acted on. A Handler built with
	 * no Looper argument binds to the thread that creates it; this field is created with the
	 * activity, so handleMessage runs on the main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message, including errors from the cancel and endWork threads, hides the
			// loading dialog that onStart showed.
			mLoading.dismiss();
			Bundle bundle = msg.getData();
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(QuestionDetailActivity.this.getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", 0).show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(QuestionDetailActivity.this.getApplicationContext(), "连接超时,请稍等片刻!", 0).show();
				} else {
					boolean otherException = bundle.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(QuestionDetailActivity.this.getApplicationContext(), "连接失败！", 0).show();
					} else {
						// Icon size for the progress rows: 30 dp converted to pixels, so 30 * 2.0
						// + 0.5 = 60.5, which truncates to 60 px on a density-2.0 screen.
						final int px = dip2px(QuestionDetailActivity.this.getApplicationContext(), 30);
						String mse = bundle.getString("msg");
						// A message text from the server, such as a failed cancel, is shown on its
						// own and skips the rebuild of the page below.
						if (mse != null && !mse.equals("")) {
							Toast.makeText(QuestionDetailActivity.this.getApplicationContext(), mse, 0).show();
						} else {
							// True only when LoadDataTask got status 200 and a JSON body whose
							// "result" was true; in that case it has already stored oneQuestion.
							boolean result = bundle.getBoolean("result");
							if(result){
								 pics = (List)oneQuestion.get("pic");
								// With no pictures, both the picture frame and its separator line
								// are hidden, so no adapter is set.
								if(pics==null || pics.size()==0){
									FrameLayout fl = (FrameLayout)findViewById(R.id.pic);
									TextView tv = (TextView)findViewById(R.id.pline);
									tv.setVisibility(View.GONE);
									fl.setVisibility(View.GONE);
								}else{
									
									// Dots are added only for two or more pictures, and the box is
									// cleared first so a reload from onStart does not append a
									// second row of dots. The first dot starts highlighted to
									// match page 0.
									if(pics.size() > 1){
										tips = new ImageView[pics.size()];
										LinearLayout tipsBox = (LinearLayout) findViewById(R.id.tipsBox);
										tipsBox.removeAllViews();
										for (int i = 0; i < pics.size(); i++) {
											ImageView img = new ImageView(QuestionDetailActivity.this);
											img.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
											tips[i] = img;
											
											if (i == 0) {
												img.setBackgroundResource(R.drawable.page_now);
											} else {
												img.setBackgroundResource(R.drawable.page);
											}
											
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
													new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
											params.leftMargin = 5;
											params.rightMargin = 5;
											
											tipsBox.addView(img, params);
										}	
									}
									
									// A new adapter on each load; it reads pics by position, so
									// this list must not change while the pager is showing it.
									ViewPageAdapter va = new ViewPageAdapter(pics);
									viewPager.setAdapter(va);
								}
								
								 Date createDate ;
								 try {
									 // A createTime that does not match dateFormat1 only prints a
									 // stack trace and leaves the previous text in regTime.
									 createDate=dateFormat1.parse((String) oneQuestion.get("createTime"));
									 regTime.setText(dateFormat2.format(createDate));
								 } catch (ParseException e) {
									e.printStackTrace();
								 }
								 // The id comes from Gson as a Double, so it prints with a decimal
								 // part, for example 12 shows as "12.0". endWork later reads this
								 // text back with Double.parseDouble and takes intValue, which
								 // gives 12 again.
								 workQuestionId.setText(((Double)oneQuestion.get("id")).toString());
								 workQuestionState.setText((String)oneQuestion.get("state"));
								 String content = (String) oneQuestion.get("content");
								 questionContent.setText(content);
								 // The state is held as a string in the record and is parsed to
								 // pick a label for codes 0 to 6; any other number leaves the
								 // label unchanged, and text that is not a number throws
								 // NumberFormatException.
								 int questState = Integer.parseInt((String)oneQuestion.get("state"));
								 if(questState ==0){
										QuestionDetailActivity.this.questionstate.setText("待确认");
								}else if(questState==1){
									QuestionDetailActivity.this.questionstate.setText("待派工");
								}else if(questState==2){
									QuestionDetailActivity.this.questionstate.setText("待维修");
								}else if(questState==3){
									QuestionDetailActivity.this.questionstate.setText("修理中");
									// Only state 3 shows the completion controls that call
									// endWork; workHandler hides them again after a successful
									// finish.
									QuestionDetailActivity.this.completeLayout.setVisibility(View.VISIBLE);
								}else if(questState==4){
									QuestionDetailActivity.this.questionstate.setText("已完成");
								}else if(questState==5){
									QuestionDetailActivity.this.questionstate.setText("被拒绝");
								}else if(questState==6){
									QuestionDetailActivity.this.questionstate.setText("已撤销");
								}
								
								// The progress rows depend on the state: 0 adds nothing, 1 adds
								// the approval row only, and every other value adds the approval
								// row, the assignment row and, if the record has workers, their
								// start, end and name rows.
								if (questState==0) {
									
									//待确认
								}else if (questState==1) {
									//待派工
									
									//	第1个审核信息
									final LinearLayout line = new LinearLayout(QuestionDetailActivity.this.getApplicationContext());
									line.setVerticalGravity(Gravity.CENTER);
									line.setPadding(5, 5, 5, 5);
									line.setOrientation(LinearLayout.HORIZONTAL);
									
									ImageView view1 = new ImageView(QuestionDetailActivity.this.getApplicationContext());
									view1.setBackgroundResource(R.drawable.rapprove);
									LayoutParams p1 = new LayoutParams(px, px);
									view1.setLayoutParams(p1);
									
									TextView view2 = new TextView(QuestionDetailActivity.this.getApplicationContext());
									view2.setTextSize(18);
									// The row text joins the approver name, the approve date and a
									// fixed suffix; if approveTime does not parse, the row is
									// still added with an empty text view.
									String approveName = (String) oneQuestion.get("approveName");
									Date createDate2 ;
									 try {
										 createDate2=dateFormat1.parse((String) oneQuestion.get("approveTime"));
										 view2.setText(approveName+"于"+dateFormat2.format(createDate2)+"核准");
									 } catch (ParseException e) {
										e.printStackTrace();
									 }
									line.addView(view1);
									line.addView(view2);
									QuestionDetailActivity.this.progress.addView(line);
									
								}else {
									//	第1个审核信息
									final LinearLayout line = new LinearLayout(QuestionDetailActivity.this.getApplicationContext());
									// Same approval row as state 1, but with no left or right
									// padding; here any exception while parsing approveTime, not
									// only ParseException, is caught.
									line.setVerticalGravity(Gravity.CENTER);
									line.setPadding(0, 5, 0, 5);
									line.setOrientation(LinearLayout.HORIZONTAL);
									
									ImageView view1 = new ImageView(QuestionDetailActivity.this.getApplicationContext());
									view1.setBackgroundResource(R.drawable.rapprove);
									LayoutParams p1 = new LayoutParams(px, px);
									view1.setLayoutParams(p1);
									
									TextView view2 = new TextView(QuestionDetailActivity.this.getApplicationContext());
									view2.setTextSize(18);
									String approveName = (String) oneQuestion.get("approveName");
									Date createDate2 ;
									 try {
										 createDate2=dateFormat1.parse((String) oneQuestion.get("approveTime"));
										 view2.setText(approveName+"于"+dateFormat2.format(createDate2)+"核准");
									 } catch (Exception e) {
										e.printStackTrace();
									 }
									line.addView(view1);
									line.addView(view2);
									QuestionDetailActivity.this.progress.addView(line);
									
									//	第2个派工信息
									final LinearLayout line1 = new LinearLayout(QuestionDetailActivity.this.getApplicationContext());
									line1.setOrientation(LinearLayout.HORIZONTAL);
									line1.setPadding(0, 5, 0, 5);
									
									ImageView view3 = new ImageView(QuestionDetailActivity.this.getApplicationContext());
									view3.setBackgroundResource(R.drawable.rassign);
									LayoutParams p2 = new LayoutParams(px, px);
									view3.setLayoutParams(p2);
									
									TextView view4 = new TextView(QuestionDetailActivity.this.getApplicationContext());
									view4.setTextSize(18);
									String assignerName = (String) oneQuestion.get("assignName");
									Date createDate3 ;
									 try {
										 // A missing assignTime makes the cast give null, so parse
										 // throws; the catch-all keeps the row, which is then left
										 // with no text.
										 createDate3=dateFormat1.parse((String) oneQuestion.get("assignTime"));
										 view4.setText(assignerName+"于"+dateFormat2.format(createDate3)+"派工");
									 } catch (Exception e) {
										e.printStackTrace();
									 }
									line1.addView(view3);
									line1.addView(view4);
									QuestionDetailActivity.this.progress.addView(line1);
									
									//	第3个维修工信息
									List<Map> workerList = (List<Map>) oneQuestion.get("workers");
									// Start and end times come only from the first worker's map,
									// while the names row below lists every worker.
									if(workerList != null && workerList.size()>0){
										Map tmp = workerList.get(0);
										final LinearLayout line2 = new LinearLayout(QuestionDetailActivity.this.getApplicationContext());
										line2.setPadding(5, 5, 0, 5);
										line2.setOrientation(LinearLayout.HORIZONTAL);
										
										final LinearLayout line3 = new LinearLayout(QuestionDetailActivity.this.getApplicationContext());
										line3.setPadding(5, 5, 0, 5);
										line3.setOrientation(LinearLayout.HORIZONTAL);
										
										TextView t1 = new TextView(QuestionDetailActivity.this.getApplicationContext());
										t1.setTextColor(Color.BLACK);
										t1.setTextSize(18);
										TextView t2 = new TextView(QuestionDetailActivity.this.getApplicationContext());
										t2.setTextSize(16);
										TextView t3 = new TextView(QuestionDetailActivity.this.getApplicationContext());
										t3.setTextSize(18);
										t3.setTextColor(Color.BLACK);
										 // Kept as a field so that workHandler can write today's
										 // date into this end-time view after a successful finish;
										 // it is only set when these worker rows are built.
										 t4 = new TextView(QuestionDetailActivity.this.getApplicationContext());
										t4.setTextSize(16);
										t1.setText("开始时间：");
										t3.setText("结束时间：");
										String start_time = (String) tmp.get("start_time");
										String end_time = (String) tmp.get("end_time");
										// Each null time shows placeholder text, except that when
										// only end_time is present the start view is left blank. A
										// time that fails to parse leaves its view empty.
										if (start_time == null &&  end_time== null) {
											t2.setText("未开始");
											t4.setText("未结束");
										}else if (start_time == null &&  end_time!= null) {
											 try {
													Date end = dateFormat1.parse(end_time);
													t4.setText(dateFormat2.format(end));
												} catch (Exception e) {
													e.printStackTrace();
												}
										} else if (start_time != null &&  end_time== null) {
											try {
												Date start = dateFormat1.parse(start_time);
												t2.setText(dateFormat2.format(start));
											} catch (Exception e) {
												e.printStackTrace();
											}
											t4.setText("未结束");
										} else if (start_time != null &&  end_time!= null) {
											 try {
													Date start = dateFormat1.parse(start_time);
													t2.setText(dateFormat2.format(start));
												} catch (Exception e) {
													e.printStackTrace();
												}
											   try {
													Date end = dateFormat1.parse(end_time);
													t4.setText(dateFormat2.format(end));
												} catch (Exception e) {
													e.printStackTrace();
												}
										}
										
										// Start and end times go in two separate rows, each with a
										// black label followed by the value.
										line2.addView(t1);
										line2.addView(t2);
										line3.addView(t3);
										line3.addView(t4);
										QuestionDetailActivity.this.progress.addView(line2);
										QuestionDetailActivity.this.progress.addView(line3);
										if(workerList != null && workerList.size()>0){
											//	第3个....... 维修工信息
											final LinearLayout linetemp = new LinearLayout(QuestionDetailActivity.this.getApplicationContext());
											linetemp.setOrientation(LinearLayout.HORIZONTAL);
											linetemp.setPadding(5, 5, 5, 5);
										
											TextView view5 = new TextView(QuestionDetailActivity.this.getApplicationContext());
											view5.setTextColor(Color.BLACK);
											view5.setTextSize(18);
											view5.setText("维修工：");
											// Names are joined with a trailing full-width comma
											// after each one, and the last character is then cut
											// off. For example, "A" and "B" build "A，B，", which is
											// shown as "A，B".
											StringBuffer sb = new StringBuffer();
											for(int i=0;workerList != null && i<workerList.size();i++){
												Map oneWorker = workerList.get(i); 
												String workername = (String) oneWorker.get("name");
												sb.append(workername+"，");
											}
											TextView view6 = new TextView(QuestionDetailActivity.this.getApplicationContext());
											view6.setTextSize(16);
											view6.setText(sb.toString().substring(0, sb.length() -1));
											linetemp.addView(view5);
											linetemp.addView(view6);
											QuestionDetailActivity.this.progress.addView(linetemp);
										}
										
										
										
									}
								}
								
							}else{
								// Reached on a non-200 status, a body that could not be parsed, or
								// a "result" of false.
								Toast.makeText(QuestionDetailActivity.this.getApplicationContext(), "获取单条数据失败", 0).show();
							}
						}	
					}
				}
			}
		}
	};
	private LinearLayout progress;
	private ImageButton endpic;
	private TextView finish;
	private TextView workQuestionId;
	private TextView workQuestionState;
	private LinearLayout completeLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up its views by id.
		// initView must then run before the frameLayout sizing below, which uses the field it
		// fills.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_question_detail);
		// Registers this activity with the app-wide SysApplication instance.
		SysApplication.getInstance().addActivity(this);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE,View.VISIBLE, View.GONE);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs before backAnim, presumably so the screen's exit transition can be
				// set right after the activity is asked to close.
				finish();
				backAnim();
			}
		});
		commonTitleBarView.setRightText(R.string.cancel);
		commonTitleBarView.setLeftText(R.string.repair_main);
	
		
		initView();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;	
		// The picture frame's height is three quarters of the screen width; a 1080 px wide screen
		// gives 810 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (width * 0.75));
		frameLayout.setLayoutParams(params);
		Intent intent = this.getIntent();
		// No data is loaded here; onStart starts the load, which runs after onCreate and reads
		// questionId.
		String qid = intent.getStringExtra("questionId");
		msgFlag = intent.getStringExtra("msgFlag");
		// If the extra is missing, questionId stays null and the later toString call in
		// LoadDataTask fails.
		if (qid != null) {
			questionId = Integer.parseInt(qid);
		}
	}
	
	private void initView() {
		// Created here so that onStart can show it and handler can dismiss it.
		mLoading = LoadingDialog.createLoadingDialog(this,"加载中...");
		regTime = (TextView) findViewById(R.id.regTime);
		questionstate = (TextView) findViewById(R.id.questionstate);
		questionContent = (TextView) findViewById(R.id.questionContent);
		frameLayout = (FrameLayout)findViewById(R.id.pic);
		viewPager = (ViewPager)findViewById(R.id.viewpager1);
	
		
		// Keeps the dots in step with the pager: all dots are reset to normal and the selected one
		// is highlighted.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Guards the single-picture and no-picture cases, where no dots were built.
				if(tips == null || tips.length == 0){
					return;
				}
				
				for (int i = 0; i < tips.length; i++) {
					tips[i].setBackgroundResource(R.drawable.page);
				}
				//viewpage的下标是0，1，2....
				currentPage = position;
				tips[position].setBackgroundResource(R.drawable.page_now);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		//取消维修单
		commonTitleBarView.getRightClickableArea().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// With no network, handler shows the connection error and no request is
						// made.
						if (!NetWorkUtils
								.isNetworkAvailable(QuestionDetailActivity.this.getApplicationContext())) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putBoolean("NetError", true);
							msg.setData(bundle);
							QuestionDetailActivity.this.handler.sendMessage(msg);
						}else{
							new Thread(new Runnable() {
								public void run() {
									// A missing session gives the default empty string, so the
									// header is then just "JSESSIONID=".
									String sessionId = getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("JSESSIONID", "");
									List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
									params.add(new BasicNameValuePair("questionId",QuestionDetailActivity.this.questionId.toString()));
									HttpClient httpClient = new DefaultHttpClient();
									// Only the connection timeout is set; ConnectTimeoutException
									// is caught apart from other failures so the user gets the
									// timeout message.
									httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, Integer.valueOf(5000));
									HttpPost httppost = new HttpPost("https://repair.example/saas/moble/cancelQuestion.action");
									httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
									HttpResponse response = null;
									try {
										httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
										response = httpClient.execute(httppost);
									} catch(ConnectTimeoutException e){
										Message message = new Message();
										Bundle data = new Bundle();
										data.putBoolean("timeout", true);
										message.setData(data);
										QuestionDetailActivity.this.handler.sendMessage(message);
										return;
									} catch (Exception e) {
										Message message = new Message();
										Bundle data = new Bundle();
										data.putBoolean("otherException", true);
										message.setData(data);
										QuestionDetailActivity.this.handler.sendMessage(message);
										return;
										
									}
									// Status 200 alone does not mean success: the JSON "result"
									// field decides. Any other status posts a generic server-error
									// message.
									if (response.getStatusLine().getStatusCode() == 200) {
										String jsonStr="";
										try {
											jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
										} catch (Exception e) {
											Log.e("saas", e.getMessage());
											return;
										}
										Gson gson = new Gson();
										Map map = null;
										boolean result = false;
										try{
											// If parsing fails or "result" is missing, result
											// stays false and map may be null; the else branch
											// then falls back to the generic server-error text.
											map = (Map) gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>() {}.getType());
											result = (Boolean) map.get("result");
										}catch(Exception e){
											e.printStackTrace();
										}
										// On success the activity is closed directly from this
										// thread and no message is posted. On failure the server's
										// "msg" is shown through handler.
										if (result) {
											QuestionDetailActivity.this.finish();
										}else{
											Message message = new Message();
											Bundle bundle = new Bundle();
											bundle.putString("msg", map == null ? "服务器响应出错" : (String) map.get("msg"));
											message.setData(bundle);
											QuestionDetailActivity.this.handler.sendMessage(message);
										}
									}else{
										Message message = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("msg", "服务器响应出错");
										message.setData(bundle);
										QuestionDetailActivity.this.handler.sendMessage(message);
									}
								}
							}).start();
					}
				}
		});
		progress = (LinearLayout)findViewById(R.id.progress);
		endpic = (ImageButton)findViewById(R.id.endpic);
		 finish = (TextView)findViewById(R.id.finish);
		workQuestionId = (TextView)findViewById(R.id.workQuestionId);
		workQuestionState = (TextView)findViewById(R.id.workQuestionState);
		completeLayout = (LinearLayout)findViewById(R.id.completeLayout);
	}
	
	/**
	 * Loads the record for questionId off the main thread. It always returns null and reports only
	 * through handler messages.
	 */
	private class LoadDataTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... arg0) {
			final Message msg = new Message();
			final Bundle bundle = new Bundle();
			// The no-network case returns without a request; handler then shows the connection
			// error and dismisses the loading dialog.
			if (!NetWorkUtils
					.isNetworkAvailable(QuestionDetailActivity.this.getApplicationContext())) {
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				QuestionDetailActivity.this.handler.sendMessage(msg);
			}else{
				// Same session cookie and 5-second connection timeout as the cancel request.
				String sessionId = getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("JSESSIONID", "");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, Integer.valueOf(5000));
				HttpResponse response = null;
				try {
					List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
					params1.add(new BasicNameValuePair("questionId",QuestionDetailActivity.this.questionId.toString()));
					HttpPost httppost = new HttpPost("https://repair.example/saas/moble/getOneQuestion.action");
					httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
					httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
					response = httpClient.execute(httppost);
				} catch(ConnectTimeoutException e){
					e.printStackTrace();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					QuestionDetailActivity.this.handler.sendMessage(msg);
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					QuestionDetailActivity.this.handler.sendMessage(msg);
					return null;
				}
				Message message = new Message();
				Bundle data = new Bundle();
				// A separate message and Bundle are used from here on; the earlier ones were only
				// for failures before a response arrived.
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonStr="";
					try {
						jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
					} catch (Exception e) {
						data.putBoolean("otherException", true);
						message.setData(data);
						QuestionDetailActivity.this.handler.sendMessage(message);
						Log.e("saas", e.getMessage());
						return null;
					}
					Gson gson = new Gson();
					Map map = null;
					boolean result = false;
					try{
						// A body that is not valid JSON, or that has no "result" key, leaves
						// result false, which handler reports as a load failure.
						map = (Map) gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>() {}.getType());
						result = (Boolean) map.get("result");
					}catch(Exception e){
						e.printStackTrace();
					}
				
					// oneQuestion is assigned before sendMessage, so the record is in place when
					// handler reads it on the main thread.
					if (result) {
				        QuestionDetailActivity.this.oneQuestion = (Map) map.get("object");
						data.putBoolean("result", true);
					}else{
						data.putBoolean("result", false);
					}
				}else{
					data.putBoolean("result", false);
				}
				message.setData(data);
				QuestionDetailActivity.this.handler.sendMessage(message);
			}
			return null;
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rows from an earlier load are removed first, because handler appends new progress rows
		// on every load.
		progress.removeAllViews();
		mLoading.show();
		// Runs on every start, including a return from ImageListActivity, so the record and the
		// page are fetched and rebuilt each time.
		this.new LoadDataTask().execute();;
	}
	
	   //监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity; both msgFlag branches do the same thing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("msg".equals(msgFlag)){
				this.finish();
			}else{
				this.finish();
			}
		}
		// Back is reported as handled, so the default back behaviour does not run; every other key
		// goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Converts density-independent pixels to pixels by multiplying by the screen density and
	 * rounding to the nearest integer; the 0.5 is added before the cast truncates.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Public with a View argument, the form used for a click handler named in a layout. It sends
	 * the work-end request for the shown request and reports the outcome to workHandler.
	 */
	public void endWork(View view) {
		if (!NetWorkUtils
				.isNetworkAvailable(QuestionDetailActivity.this.getApplicationContext())) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			QuestionDetailActivity.this.handler.sendMessage(msg);
		}else{
			// Goes up five parent levels from the clicked view to reach a container holding the id
			// and state views, so it depends on exactly that nesting in the layout.
			View p = (View)view.getParent().getParent().getParent().getParent().getParent();	
			TextView t = (TextView) p.findViewById(R.id.workQuestionId);
			// The id text was written from a Gson Double, as in "12.0", so it is read as a double
			// and cut to an int.
			Double d = Double.parseDouble(t.getText().toString());
			QuestionDetailActivity.this.questionId = d.intValue();
			  // Rebinds the state and finish fields to the views found under that container, which
			  // workHandler then updates.
			  this.questionstate = (TextView)p.findViewById(R.id.questionstate);
			   this.finish =(TextView) p.findViewById(R.id.finish);
			   
				// Timeout and other exceptions are sent to handler for the error toasts; only
				// responses the server answered go to workHandler.
				new Thread(new Runnable(){
					public void run(){
				
				
				String sessionId = getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("JSESSIONID", "");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, Integer.valueOf(5000));
				HttpResponse response = null;
				android.os.Message message = new android.os.Message();
				Bundle data = new Bundle();
				try {
					List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
					params1.add(new BasicNameValuePair("questionId",QuestionDetailActivity.this.questionId.toString()));
					HttpPost httppost = new HttpPost("https://repair.example/saas/moble/workEnd.action");
					httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
					httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
					response = httpClient.execute(httppost);
				} catch(ConnectTimeoutException e){
					data.putBoolean("timeout", true);
					message.setData(data);
					QuestionDetailActivity.this.handler.sendMessage(message);
					return;
				} catch (Exception e) {
					data.putBoolean("otherException", true);
					message.setData(data);
					QuestionDetailActivity.this.handler.sendMessage(message);
					return;
				}
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonStr="";
					try {
						jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
					} catch (Exception e) {
						Log.e("saas", e.getMessage());
						return;
					}
					Gson gson = new Gson();
					Map map = null;
					boolean result = false;
					try{
						map = (Map) gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>() {}.getType());
						result = (Boolean) map.get("result");
					}catch(Exception e){
						e.printStackTrace();
					}
					// On success the server's "msg" becomes the text of the confirmation dialog;
					// it is also kept in msgResult.
					if (result) {
					
						QuestionDetailActivity.this.msgResult = (String) map.get("msg");
						data.putString("msg", msgResult);
						data.putBoolean("result", true);
						
					}else{
						
						// On failure map may be null when the body did not parse, in which case
						// the generic server-error text is used.
						QuestionDetailActivity.this.msgResult = map == null ? "服务器响应出错" : (String) map.get("msg");
						data.putString("msg", msgResult);
						data.putBoolean("result", false);
					}
				}else{
					data.putBoolean("result", false);
				}
				message.setData(data);
				// A non-200 status reaches workHandler with result false and no message text.
				QuestionDetailActivity.this.workHandler.sendMessage(message);
					}
				}).start();
		}
	}
	
	
	/*
	 * 完工后成功的提示框
	 * */
				private Handler workHandler = new Handler(){
					// Runs on the main thread for the same reason as handler. It does not touch
					// the loading dialog, since endWork does not show it.
					public void handleMessage(Message msg) {
						final Bundle bundle = msg.getData();
						boolean result = bundle.getBoolean("result");
						// On success, the finish and end-work controls are disabled so the request
						// cannot be sent twice, and the state label is changed to the finished
						// text.
						if (result) {
							finish.setClickable(false);
							endpic.setClickable(false);
							questionstate.setText("已完成");
							String sm = bundle.getString("msg");
							 CustomDialog.Builder builder = new CustomDialog.Builder(QuestionDetailActivity.this);
					         builder.setTitle("提示");  
					         builder.setMessage(sm);
					         // Closing the dialog sets the end-time view to today's date and hides
					         // the completion controls. t4 must have been built by handler's
					         // worker rows before this runs.
					         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	 							public void onClick(DialogInterface dialog, int which) {
	 								dialog.dismiss();
	 								t4.setText(dateFormat2.format(new Date()));
	 								completeLayout.setVisibility(View.GONE);
	 							}
	 						});
	 						builder.create().show();
						}else{
							// Shows the server's failure text; for a non-200 response no "msg" was
							// stored.
							String sm = bundle.getString("msg");
							Toast.makeText(
									QuestionDetailActivity.this.getApplicationContext(),
									sm, 0).show();
						}
					};
				};
	
				
				/**
				 * Serves one ImageView per picture path and builds views only on request.
				 * destroyItem removes nothing from the container.
				 */
				class ViewPageAdapter extends PagerAdapter {
					private List list;
					
					public ViewPageAdapter(List list) {
						this.list = list;
					}
					
					@Override
					public int getCount() {
						return list.size();
					}
					
					@Override
					public boolean isViewFromObject(View view, Object object) {
						// Each page's key object is the ImageView itself, as returned by
						// instantiateItem.
						return view == object;
					}
					
					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
					}
					
					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						ImageView image = new ImageView(QuestionDetailActivity.this);
						String filePath = (String)list.get(position);
						// Builds a local thumbnail name from the path: the part between the last
						// "/" and the last "." plus "_mini" and the extension. For example,
						// "a/b/photo.jpg" gives "photo_mini.jpg" under the app's files directory.
						// A path with no "." makes j equal to -1, and substring then throws.
						int i = filePath.lastIndexOf("/");
						int j = filePath.lastIndexOf(".");
						String suffix = filePath.substring(j);
						String fileName = filePath.substring(i + 1, j) + "_mini" + suffix;
						String fullPath = QuestionDetailActivity.this.getFilesDir() + "/" + fileName;
						File file = new File(fullPath);
						// Decodes the thumbnail from the files directory if it exists; otherwise
						// the path is handed to ImageLoader to load into the view.
						if (!file.exists()){
							ImageLoader imageLoader = new ImageLoader(QuestionDetailActivity.this.getApplication());
							imageLoader.loadImage(filePath, image);
						} else {
							Bitmap bm = BitmapFactory.decodeFile(fullPath);
							image.setImageBitmap(bm);
						}
						// Every page opens the full image list with all paths and the current page
						// index, not just its own picture.
						image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if(pics == null || pics.size() == 0){
									return;
								}
								Intent intent = new Intent(QuestionDetailActivity.this, ImageListActivity.class);
								intent.putExtra("pics", (Serializable) pics);
								intent.putExtra("currentPage", currentPage);
								intent.putExtra("isPage", true);
								startActivity(intent);
							}
						});
						// The view must be added to the container before it is returned, because
						// isViewFromObject compares the page's view with this object.
						container.addView(image);
						return image;
					}
				}
				
				
}
