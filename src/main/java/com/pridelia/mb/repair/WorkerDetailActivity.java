/*
 * Shows one repair request for a worker. onCreate reads the request id from the launching Intent.
 * Every onStart shows the loading dialog and runs LoadDataTask, which posts that id with the
 * stored JSESSIONID cookie and passes the parsed JSON object to the UI-thread handler through the
 * shared oneQuestion field. The handler fills the text views, picks the state image and builds a
 * ViewPager of pictures whose page dots the page listener keeps in step. startWork reads the id
 * and state back from the displayed text, changes the state image at once and posts a work-start
 * request on its own thread, whose reply goes to workHandler; the three filter buttons leave for
 * WorkerListActivity with a matching pageFlag.
 */
package com.pridelia.mb.repair;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.MyImageLoader;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 工人备案
 *
 */
public class WorkerDetailActivity extends BaseActivity {
	/**
	 * 加载数据对话框
	 */
	Dialog mLoading;
	
	/**
	 * Filter buttons; the one pressed gets shape2 and the other two get shape1 just before the
	 * screen leaves for the list.
	 */
	private Button wait;
	private Button complete;
	private Button all;
	
	private TextView shopcont;
	private TextView timecont;
	private TextView breakdowncont;
	private TextView pline;
	private FrameLayout frameLayout;
	private ViewPager viewPager;
	
	//查询一个条单个信息
	private Map oneQuestion = null;
	/**
	 * Request id sent to both server actions; onCreate sets it from the Intent, and startWork
	 * overwrites it with the id parsed from the displayed text.
	 */
	private Integer questionId = null;
	/**
	 * State parsed by startWork from the displayed state text; 2 or 3 triggers the immediate
	 * state-image change.
	 */
	private Integer questate = null;
	private ImageView stateVie;
	private ImageButton startpic;
	private TextView start;
	private TextView workQuestionId;
	private TextView workQuestionState;
	private LinearLayout startLayout;
	/**
	 * Picture paths from the loaded object; the adapter reads them, and a picture click passes the
	 * whole list to ImageListActivity.
	 */
	private List pics;
	/**
	 * Screen width in pixels, used to size the picture frame.
	 */
	private int width;
	private String pageFlag;
	private String msgFlag;
	/**
	 * Only built when there is more than one picture, so it stays null when there are zero or one.
	 */
	private ImageView [] tips;				//图片下面的点一下说明第一张第二张
	/**
	 * Server msg text from the last work-start reply, written on the background thread.
	 */
	private String msgResult=null;
	/**
	 * Last page reported by onPageSelected; it starts at 0 and is passed to ImageListActivity so
	 * the viewer opens on the same picture.
	 */
	private int  currentPage=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_detail);
		SysApplication.getInstance().addActivity(this);
		
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE);
		// The left title area closes the screen and then runs the base class back animation.
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						backAnim();
					}
				});
		commonTitleBarView.setLeftText(R.string.repair_main);
		
		// initView must run before the sizing below and before initEvent, because both use the
		// views and the dialog it looks up.
		this.initView();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		width = dm.widthPixels;
	
		LinearLayout.LayoutParams params = null;
		// The frame height is three quarters of the screen width, e.g. a width of 1080 px gives
		// (int)(1080*0.75) = 810 px.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(width*0.75));
		frameLayout.setLayoutParams(params);
		
		Intent intent = getIntent();
		// The questionId extra must be a decimal integer string; Integer.parseInt throws on null
		// or on text like 12.0.
		questionId = Integer.parseInt(intent.getStringExtra("questionId"));
		pageFlag = intent.getStringExtra("pageFlag");
		msgFlag = intent.getStringExtra("msgFlag");
		
		this.initEvent();
	}
	
	private void initView(){
		
		// Created here so that onStart can show it and every handler message can dismiss it.
		mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
		
		shopcont = (TextView) findViewById(R.id.shopcont); //商铺名字
		start = (TextView) findViewById(R.id.start);		// 开始
		timecont = (TextView) findViewById(R.id.timecont); //维修时间
		breakdowncont = (TextView) findViewById(R.id.breakdowncont); //故障内容
		pline = (TextView) findViewById(R.id.pline);         //上传图片标题
		frameLayout = (FrameLayout) findViewById(R.id.pic); 
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Repaints every dot as inactive, then highlights the selected one and records it in
			// currentPage; with no dots (zero or one picture) it returns early, so currentPage
			// stays 0.
			public void onPageSelected(int position) {
				if(tips==null || tips.length==0){
					return ;
				}
				for (int i = 0; i < tips.length; i++) {
					tips[i].setBackgroundResource(R.drawable.page);
				}
				currentPage = position;
				tips[position].setBackgroundResource(R.drawable.page_now);
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		stateVie=(ImageView) findViewById(R.id.stateVie); //状态图片
		startpic=(ImageButton) findViewById(R.id.startpic); //开始图
		workQuestionId=(TextView) findViewById(R.id.workQuestionId); //安申报单Id
		workQuestionState=(TextView) findViewById(R.id.workQuestionState); //安申报单状态
		startLayout=(LinearLayout) findViewById(R.id.startLayout);
		
		wait = (Button) findViewById(R.id.wait);
		complete = (Button) findViewById(R.id.complete);
		all = (Button) findViewById(R.id.all);
		
	}
	
	private void initEvent(){
		
		// Each filter button checks the network first; without one it only sends a NetError
		// message to handler, which dismisses the loading dialog and shows the connection toast.
		wait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断网络连接
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						Message msg=new Message();
						 Bundle bundle = new Bundle();
						 bundle.putBoolean("NetError", true);
						 msg.setData(bundle);
						 handler.sendMessage(msg);
					}else{
						
						wait.setBackgroundResource(R.drawable.shape2);

						complete.setBackgroundResource(R.drawable.shape1);
						all.setBackgroundResource(R.drawable.shape1);
						Intent intent = new Intent(WorkerDetailActivity.this,
								WorkerListActivity.class);
						intent.putExtra("pageFlag", "wait");
						startActivity(intent);
						// finish takes this detail screen off the stack, so going back from the
						// list does not return here.
						finish();
					}
				
				}
			});
			complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断网络连接
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						Message msg=new Message();
						 Bundle bundle = new Bundle();
						 bundle.putBoolean("NetError", true);
						 msg.setData(bundle);
						 handler.sendMessage(msg);
					}else{
						complete.setBackgroundResource(R.drawable.shape2);

						wait.setBackgroundResource(R.drawable.shape1);
						all.setBackgroundResource(R.drawable.shape1);
						Intent intent = new Intent(WorkerDetailActivity.this,
								WorkerListActivity.class);
						intent.putExtra("pageFlag", "complete");
						startActivity(intent);
						finish();
					}
				}
			});
			all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断网络连接
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						Message msg=new Message();
						 Bundle bundle = new Bundle();
						 bundle.putBoolean("NetError", true);
						 msg.setData(bundle);
						 handler.sendMessage(msg);
					}else{
						all.setBackgroundResource(R.drawable.shape2);
						wait.setBackgroundResource(R.drawable.shape1);
						complete.setBackgroundResource(R.drawable.shape1);
						Intent intent = new Intent(WorkerDetailActivity.this,
								WorkerListActivity.class);
						intent.putExtra("pageFlag", "all");
						startActivity(intent);
						finish();
					}
				}
			});
		
	}
		private View.OnClickListener reBack = new View.OnClickListener() {
		
			public void onClick(View v) {
				
				if(msgFlag.equals("msg")){
					finish();
				}else{
				    finish();
				}
			}
		};
	/**
	 * 重写onKeyDown事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen; the method returns true for every key code, so no key
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.msgFlag.equals("msg")){
				 finish();
			}else{
		    	 finish();
			}
		}
		return true;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from ImageListActivity, so details and
		// pictures are reloaded each time; onCreate has already set questionId by then.
		mLoading.show();
		//加载任务
		new LoadDataTask().execute();
	}
	
	/**
	 * Receives the load results plus the network errors from the buttons and startWork; it
	 * dismisses the loading dialog first for every message, then checks NetError, load, timeout,
	 * otherException and result in that order, so the first set flag decides the outcome.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			
			mLoading.dismiss();
			Bundle bundle = msg.getData();
			Boolean neterror = bundle.getBoolean("NetError");
			if(neterror){
				//网络错误
				Toast.makeText(getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", 0).show();
			}else if(bundle.getBoolean("load")){
				
			}else{
				boolean timeout = bundle.getBoolean("timeout");  
				if(timeout){
					 Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!", 0).show();
				}else{
					boolean otherException = bundle.getBoolean("otherException");  
					if(otherException){
						Toast.makeText(getApplicationContext(), "连接失败！", 0).show();
					}else{
						boolean result = bundle.getBoolean("result");
						if(result){
							// LoadDataTask assigns oneQuestion before it sends this message, so
							// the map is there whenever result is true.
							shopcont.setText((String) oneQuestion.get("name"));
							// assignTime is expected in the form yyyy-MM-dd'T'HH:mm:ss; only the
							// date part is shown, and a parse failure leaves the previous text in
							// place.
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							try {
								Date date=sdf.parse((String)oneQuestion.get("assignTime"));
					            SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd"); 
					            timecont.setText(sdf2.format(date));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							breakdowncont.setText((String) oneQuestion.get("content"));
							//根据状态来判断
							int questState = Integer.parseInt((String) oneQuestion.get("state"));
							// state arrives as a JSON string, so it is cast to String and parsed;
							// values other than 2, 3 and 4 leave the state image unchanged, and
							// only 2 reveals the start section.
							if(questState==4){
								//已完成
								stateVie.setBackgroundResource(R.drawable.complete);
							}else if(questState==2){
								//未完成
								stateVie.setBackgroundResource(R.drawable.wait);
								startLayout.setVisibility(View.VISIBLE); //显示开始下面部分
							}else if(questState==3){
								//已维修
								stateVie.setBackgroundResource(R.drawable.rrepair);
							}
					
							
							
							//图片
							pics = (List)oneQuestion.get("pic");
							// With no pictures, the picture title and frame are hidden and no
							// adapter is set.
							if(pics == null || pics.size() == 0){
								FrameLayout fl = (FrameLayout) findViewById(R.id.pic);
								TextView tv = (TextView) findViewById(R.id.pline);
								tv.setVisibility(View.GONE);
								fl.setVisibility(View.GONE);
							}else{
								// One dot per picture with the first one highlighted; a single
								// picture gets no dots.
								if(pics.size() > 1){
									tips = new ImageView[pics.size()];
									LinearLayout tipsBox = (LinearLayout) findViewById(R.id.tipsBox);
									// removeAllViews drops the dots from an earlier load, since
									// onStart can run this again.
									tipsBox.removeAllViews();
									for (int i = 0; i < pics.size(); i++) {
										ImageView img = new ImageView(WorkerDetailActivity.this);
										img.setLayoutParams(new ViewGroup.LayoutParams(10,10));
										tips[i] = img;
										if(i==0){
											img.setBackgroundResource(R.drawable.page_now);
										}else{
											img.setBackgroundResource(R.drawable.page);
										}
										
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										layoutParams.leftMargin = 5;
										layoutParams.rightMargin = 5;
										tipsBox.addView(img, layoutParams);
									}
								}
								ViewPageAdapter va = new ViewPageAdapter(pics);
								viewPager.setAdapter(va);
							}
							// 申报单ID
							workQuestionId.setText(((Double)oneQuestion.get("id")).toString());
							
							// 申报工单状态
							
							workQuestionState.setText((String) oneQuestion.get("state"));
							
						}else{
							Toast.makeText(getApplicationContext(), "获取单条数据失败", 0).show();
						}
					}
				}
			}
			
		};
	};
	/**
	 * Fetches the request in the background and reports each outcome as one handler message; the
	 * parsed object travels through oneQuestion rather than in the bundle.
	 */
	private class LoadDataTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			 
			 Message msg = new Message();
			 Bundle bundle = new Bundle();
			 
			// 判断网络连接
			if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
				msg = new Message();
				 bundle = new Bundle();
				 bundle.putBoolean("NetError", true);
				 msg.setData(bundle);
				 handler.sendMessage(msg);
			}else{
				// The session id comes from the cookie preferences; an empty string is sent when
				// none is stored.
				SharedPreferences loginSession = getSharedPreferences("cookie", MODE_PRIVATE);
				String sessionId = loginSession.getString("JSESSIONID", "");
				
				HttpPost httppost = null;
				// Only connecting has the 5000 ms limit; running past it raises
				// ConnectTimeoutException, which is caught before the general Exception and gives
				// the timeout toast.
				HttpClient httpClient = new DefaultHttpClient();
				
				//请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				
				//建立HttpPost对象
				HttpResponse response;
				try {
					List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
					
					params1.add(new BasicNameValuePair("questionId",WorkerDetailActivity.this.questionId.toString()));
					
			        httppost = new HttpPost("https://repair.example/saas/moble/getOneWorkerQuestion.action");
			        
			        //设置cookie信息
			         httppost.setHeader("Cookie","JSESSIONID=" + sessionId);
			         httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			         
					//发送请求并等待响应
			         response = httpClient.execute(httppost);
			         
					} catch (org.apache.http.conn.ConnectTimeoutException e){ 
						e.printStackTrace();
						bundle.putBoolean("timeout", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return null;
					}catch (Exception e) {
						e.printStackTrace();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return null;
					}
					
					// A reply that is not 200 is reported as result false, which leads to the
					// failure toast.
					Message message = new Message();
					Bundle data = new Bundle();
					
					//若状态码为200 ok
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						
						String jsonStr = null;
						try {
							//读取服务器响应的内容
							 jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
						} catch (Exception e) {
							Log.e("saas", String.valueOf(e.getMessage()));
							bundle.putBoolean("otherException", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
									return null;
						}
				
						
						//用Gson 将json 解析成map	
						Gson gson = new Gson();
						Map map = null;
						boolean result = false;
						try{
							// If the body is not a JSON object or has no boolean result, the
							// exception is caught and result stays false.
							map = gson.fromJson(jsonStr, new TypeToken<Map<String,?>>(){}.getType());
							result = (Boolean)map.get("result");
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(result){
							// Written on the background thread; the handler reads it only after it
							// receives this message.
							oneQuestion = (Map) map.get("object");
							data.putBoolean("result", true);
						}else{
							data.putBoolean("result", false);
						}
					}else {
					
						data.putBoolean("result", false);
					}
					message.setData(data);
					
					handler.sendMessage(message);
			}
			return null;
		}
		
	}
	/**
	 * 图片对应的ViewPage适配器
	 *
	 */
	class ViewPageAdapter extends PagerAdapter{
		private List list;
		public ViewPageAdapter(List list){
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}

		/**
		 * Pages are matched by identity because instantiateItem returns the same ImageView it
		 * adds.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}

	
		public Object instantiateItem(final ViewGroup container, final int position) {
			ImageView image = new ImageView(WorkerDetailActivity.this);
			String filePath = (String)list.get(position);
			
			// Thumbnail name: for upload/x/photo.jpg, i is the last slash and j the last dot,
			// giving photo_mini.jpg in the app files directory; the path must contain a dot, or
			// substring(-1) throws.
			int i = filePath.lastIndexOf("/");
			int j = filePath.lastIndexOf(".");
			String suffix = filePath.substring(j);
			String fileName = filePath.substring(i + 1,j) + "_mini" + suffix;
		
			String fullPath = WorkerDetailActivity.this.getFilesDir() + "/" + fileName;
			File file = new File(fullPath);
			// A stored thumbnail is decoded directly; otherwise MyImageLoader is given the
			// original path and the view.
			if(!file.exists()){
				MyImageLoader.getInstance().loadImage(filePath, image,true);
			}else{
				Bitmap bm = BitmapFactory.decodeFile(fullPath);
				image.setImageBitmap(bm);
			}
			
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the picture list at currentPage, the page last selected.
					if(WorkerDetailActivity.this.pics == null || pics.size() == 0){
						return ;
					}
					Intent intent = new Intent(WorkerDetailActivity.this,ImageListActivity.class);
					// The cast holds because Gson builds JSON arrays in an untyped map as
					// ArrayList.
					intent.putExtra("pics", (Serializable)WorkerDetailActivity.this.pics);
					intent.putExtra("currentPage", currentPage);
					intent.putExtra("isPage", true);
					
					startActivity(intent);
				}
			});
			
			// The view has to be added to the container here, because the pager tracks it only
			// through the returned object.
			container.addView(image);
			return image;
		}
	}
	
	//开始工作
		public void startWork(View v){
			
			// 判断网络连接
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						// Without a network only the NetError toast path runs, and no request is
						// sent.
						Message msg=new Message();
						 Bundle bundle = new Bundle();
						 bundle.putBoolean("NetError", true);
						 msg.setData(bundle);
						 handler.sendMessage(msg);
					}else{
						// Climbs five parents from the clicked view to the container holding the
						// id and state views, so this depends on the exact nesting in the layout.
						View p = (View)v.getParent().getParent().getParent().getParent().getParent();
				    	
						
						TextView t=(TextView)p.findViewById(R.id.workQuestionId);
						TextView stateQuestion=(TextView)p.findViewById(R.id.workQuestionState);
						//获得Double类型的
						Double d=Double.parseDouble(t.getText().toString());
						// Gson returns JSON numbers in an untyped map as Double, so the handler
						// showed an id of 12 as 12.0; parsing as a double and truncating gets 12
						// back.
						questionId= (Integer)d.intValue();
						// A state text such as 2 parses to 2.0 and then to 2.
						Double workQuestionState=Double.parseDouble(stateQuestion.getText().toString());
						questate= (Integer)workQuestionState.intValue();
						
						stateVie=(ImageView)p.findViewById(R.id.stateVie);
						start=(TextView)p.findViewById(R.id.start);
						
						
						
						//如果状态是未完成和维修中就把状态图片设为维修中
						if(questate==2||questate==3){
						     // For states 2 and 3, the state image switches to the in-repair
						     // picture through workHandler1 before the server replies.
						     Message message = new Message();
				             Bundle data = new Bundle();
				             // The views are wrapped so they fit in the Bundle; the message stays
				             // in this process, so getParcelable returns the same wrapper with the
				             // same view.
				             ParcelableView parcelableView = new ParcelableView(start);
				             data.putParcelable("startVi", parcelableView);
				             ParcelableView parcelableView1 = new ParcelableView(stateVie);
				             data.putParcelable("statevi", parcelableView1);
				             message.setData(data);
				             workHandler1.sendMessage(message);
						}
						
					
						// The request runs on its own thread; connection failures go to handler
						// for the toasts, and replies go to workHandler.
						new Thread(new Runnable() {
							public void run() {
										SharedPreferences loginSession = getSharedPreferences("cookie", MODE_PRIVATE);
										String sessionId = loginSession.getString("JSESSIONID", "");
										
										
										
										HttpPost httppost = null;
										HttpClient httpClient = new DefaultHttpClient();
										//请求超时
										httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
										//建立HttpPost对象
										HttpResponse response;
										try {
											 List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
							        		 
											 // questionId here is the value just parsed from the
											 // screen.
											 params.add(new BasicNameValuePair("questionId", questionId.toString()));
									        //添加http头信息
									        	
									        httppost = new HttpPost("https://repair.example/saas/moble/workStart.action");
									        
									        //设置cookie信息
									        httppost.setHeader("Cookie","JSESSIONID=" + sessionId);
									        httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
									        
									        //发送请求并等待响应
									        response = httpClient.execute(httppost);
									        
									         } catch (org.apache.http.conn.ConnectTimeoutException e){ 
									        	
									        	 Message message = new Message();
												 Bundle data = new Bundle();
												 data.putBoolean("timeout", true);
												 message.setData(data);
												 handler.sendMessage(message);
												 return ;
											 }catch (Exception e) {
												 Message message = new Message();
												 Bundle data = new Bundle();
												 data.putBoolean("otherException", true);
												 message.setData(data);
												 handler.sendMessage(message);
												 return ;
											 }
								        
								        		 Message message = new Message();
								        		 Bundle data = new Bundle();
							        		
										if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
											
											String jsonStr = null;
											try {
												 jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
											} catch (Exception e) {
												Log.e("saas", String.valueOf(e.getMessage()));
												data.putBoolean("otherException", true);
												message.setData(data);
												handler.sendMessage(message);
												return ;
											}
							
											 Gson gson = new Gson();
								        		 Map map = null;
								        		 boolean result = false;
								        		 try{
								        			 map = gson.fromJson(jsonStr , new TypeToken<Map<String, ?>>() {}.getType());
								        			 result = (Boolean) map.get("result");
								        		 }catch(Exception e){
								        			 e.printStackTrace();
								        		 }
								        		 // The server msg is passed on for both outcomes; a
								        		 // reply that is not 200 sets no msg.
								        		 if(result){
								        			 msgResult = (String) map.get("msg");
									        		 data.putString("msg", msgResult);
									        		 data.putBoolean("result", true);
								        		 }else{
								        			 
								        			 msgResult = (String) map.get("msg");
									        		 data.putString("msg", msgResult);
									        		 data.putBoolean("result", false);
								        		 }
											}else {
								        		 data.putBoolean("result", false);
								        	 }
								        	
								        	 message.setData(data);
								          	 workHandler.sendMessage(message);
							}
						}).start();

		}
			
	}
		
		/**
		 * Applies the immediate state-image change on the UI thread.
		 */
		private Handler workHandler1=new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				ParcelableView startVi = bundle.getParcelable("startVi");
				TextView view =(TextView)startVi.view;
				
				ParcelableView staView  = bundle.getParcelable("statevi");
				ImageView iv1=(ImageView) staView.view;
				iv1.setImageResource(R.drawable.rrepair);
				
			};
		};
		
		/**
		 * On success it disables both start controls so the request cannot be sent again and shows
		 * the server message in a dialog whose OK hides the start section; on failure it shows the
		 * message as a toast.
		 */
		private Handler workHandler=new Handler(){
			public void handleMessage(Message msg) {
				 Bundle bundle = msg.getData();
		    		 boolean result = bundle.getBoolean("result");
		    		 if(result){
		    			 //设置不可点击
		    			 start.setClickable(false);
		    			 startpic.setClickable(false);
		    			 String sm = bundle.getString("msg");
		    			 CustomDialog.Builder builder = new CustomDialog.Builder(WorkerDetailActivity.this);
							builder.setTitle("提示");
							builder.setMessage(sm);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											startLayout.setVisibility(View.GONE);
											
											    
										}
									});
							builder.create().show();
		    			
		    		 }else{
		    			
		    			 String sm = bundle.getString("msg");
		    			 Toast.makeText(getApplicationContext(), sm, Toast.LENGTH_SHORT).show();
		    			
		    		 }
			};
		};
		
		/**
		 * Converts dp to pixels, rounded to nearest: 15 dp at density 1.5 gives (int)(22.5 + 0.5)
		 * = 23.
		 */
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
			}
		
		/**
		 * Carries a live View reference in a Bundle; writeToParcel writes nothing, so the view is
		 * carried only by reference within the process.
		 */
		class ParcelableView implements Parcelable {
    	View view = null;
    	
			public ParcelableView(View testView) {
				view = testView;
			}
			public int describeContents() {
				return 0;
			}
			public void writeToParcel(Parcel dest, int flags) {

			}

	}
}
