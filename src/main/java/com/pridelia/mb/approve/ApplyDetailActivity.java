/*
 * Shows one application record fetched from the server and offers the actions that fit the list
 * this screen was opened from. onCreate reads applyId, pageFlag and msgFlag from the launching
 * intent. onStart fetches the record on a worker thread, stores it in oneApply and lets handler
 * fill the views and show or hide the action rows. Archive, cancel, copy-to and attachment
 * download each run their own background work and report through their own Handler on the main
 * thread. Every exit path finishes directly when msgFlag is "msg"; otherwise it returns the
 * launching intent as the result, with refresh extras added when something changed.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.net.DoloadFile;
import com.pridelia.mb.net.ThreadPoolUtils;
import com.pridelia.mb.thread.HttpPostThread;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

//我的申请--申请详情
public class ApplyDetailActivity extends Activity {
	
		private TextView spjg;//审批结果
		
		private TextView sqlc;//申请流程
		private TextView appuserName;//申请人
		private TextView appTime;//申请时间
		private TextView orgName;//申请所在部门
		private TextView copyUsers;//抄送人
		private TextView applyContent;//申请内容
		private TextView applyid;//申请id
		private TextView wdjg;//我的审批结果
		
		private ImageButton back_btn;
		private Dialog mLoading;
		private LinearLayout anniu;
		/**
		 * Origin list of this screen: "ygd" and "copy" hide the whole action bar, while "myapply"
		 * and "myapprove" choose which action rows the record handler shows.
		 */
		private String pageFlag;
		/**
		 * When equal to "msg", every exit path just finishes without setting a result.
		 */
		private String msgFlag;
		private Button check;//查看审批人
		private Button cx;//撤销
	   private Button cs;//抄送
	   private Button gd;//归档
	   private Button sp;//审批
	private RelativeLayout cx1;
	private RelativeLayout cs1;
	private RelativeLayout gd1;
	private RelativeLayout sp1;
	private Button downLoadFile;
	private RelativeLayout layout;
	private TextView fileName;
	/**
	 * Set only in onActivityResult when the approval screen reports success; the back paths read
	 * it to ask the caller to refresh its "myapprove" list.
	 */
	private boolean shenpiSuccess = false;//审批成功
	/**
	 * Request code for the approval screen, matched again in onActivityResult.
	 */
	private static final int SHENPI = 4;//审批
	/**
	 * Message what value sent by the download worker and handled by downLoadhandler.
	 */
	private static final int DOWNLOADFILE = 6;//下载文件
	/**
	 * The launching intent, reused as the result intent, so the caller gets back its own extras
	 * plus any added refresh flags.
	 */
	private Intent backIntent;//回传返回值

	/**
	* 装有申请单条信息
	*/
	private Map oneApply = null;
	
	//回调给点击抄送的结果 
	HttpNode httpNode = null;
	
	/**
	 * Both fields are filled by the record handler; while the URL is empty the download button
	 * does nothing.
	 */
	private String downLoadFileURL = "";
	private String downLoadFileName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_detail);
		SysApplication.getInstance().addActivity(this);
		backIntent = getIntent();
		
		// The applyId extra must be a decimal integer string; Integer.parseInt throws on null or
		// on other text, so the screen cannot open without it.
		applyId = Integer.parseInt(backIntent.getStringExtra("applyId"));
		pageFlag = backIntent.getStringExtra("pageFlag");
		msgFlag = backIntent.getStringExtra("msgFlag");
		
		initView();
		initEvent();
	}

	/**
	 * Binds every view once; the individual action rows stay as laid out until the record handler
	 * decides their visibility.
	 */
	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.applyfilenamevisble);
		fileName = (TextView) findViewById(R.id.applyfilename);
		downLoadFile  = (Button) findViewById(R.id.downloadfile);
		back_btn = (ImageButton)findViewById(R.id.back_btn);
		spjg = (TextView)findViewById(R.id.spjg);
		check = (Button)findViewById(R.id.check);
		
		sqlc = (TextView)findViewById(R.id.sqlc);
		appuserName = (TextView)findViewById(R.id.appuserName);
		appTime = (TextView)findViewById(R.id.appTime);
		orgName = (TextView)findViewById(R.id.orgName);
		copyUsers = (TextView)findViewById(R.id.copyUsers);
		applyContent = (TextView)findViewById(R.id.applyContent);
		applyid = (TextView)findViewById(R.id.applyId);
		
		cx = (Button)findViewById(R.id.cx);
		cs = (Button)findViewById(R.id.cs);
		gd = (Button)findViewById(R.id.gd);
		sp = (Button)findViewById(R.id.sp);
	    anniu = (LinearLayout)findViewById(R.id.anniu);
	    wdjg = (TextView)findViewById(R.id.wdjg);
	    cx1 = (RelativeLayout)findViewById(R.id.cx1);
	    cs1 = (RelativeLayout)findViewById(R.id.cs1);
	    gd1 = (RelativeLayout)findViewById(R.id.gd1);
	    sp1 = (RelativeLayout)findViewById(R.id.sp1);
	    // Archived and copied records only show details, so the action bar is removed for those
	    // two origins.
	    if("ygd".equals(pageFlag) || "copy".equals(pageFlag)){
	    	anniu.setVisibility(View.GONE);
	    }else{
	    	anniu.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Wires the buttons; every action except back and download proceeds only when
	 * CommUtils.click() returns true.
	 */
	private void initEvent() {
		//查看审批人
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean flag = CommUtils.click();//双击判断
				if(flag){
					
					Intent i = new Intent(ApplyDetailActivity.this, ApproverList.class);
					// applyId is passed as a string, matching the way this activity reads its own
					// applyId extra with getStringExtra.
					i.putExtra("applyId", ""+applyId);
					i.putExtra("pageFlag", pageFlag);
					i.putExtra("msgFlag", msgFlag);
					ApplyDetailActivity.this.startActivity(i);
				}
			}
		});
		//审批
				sp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Boolean flag = CommUtils.click();//双击判断
						if(flag){
							Intent i = new Intent(ApplyDetailActivity.this, ApplyApproveActivity.class);
							i.putExtra("applyId", ""+applyId);
							i.putExtra("pageFlag", pageFlag);
							i.putExtra("msgFlag", msgFlag);
							// Started for a result so onActivityResult can hide the approve row
							// and record success under the SHENPI code.
							ApplyDetailActivity.this.startActivityForResult(i,SHENPI);
						}
					}
				});
		//抄送
		cs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean flag = CommUtils.click();//双击判断
				if(flag){
					
					chaosong();
				}
			}
		});
		
		//归档
		gd.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Boolean flag = CommUtils.click();//双击判断
				if(flag){
					
					guidang();
				}
			}
		});
		
		//返回按钮
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit logic as the back key in onKeyDown; the two must be changed together.
				if(msgFlag!=null && msgFlag.equals("msg")){
					finish();
				}else{
					if(shenpiSuccess){
						backIntent.putExtra("isRefresh", true);
						backIntent.putExtra("pageFlag", "myapprove");
					}
					setResult(RESULT_OK, backIntent);
					finish();
				}
			}
		});
		//撤销
		cx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean flag = CommUtils.click();//双击判断
				if(flag){
					
					cancelApply();
				}
			}
		});
		// Only one download runs at a time: isDownloading is set here and cleared only when
		// downLoadhandler receives the worker's result.
		downLoadFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isDownloading)
				{
					Toast.makeText(ApplyDetailActivity.this, "文件正在下载，请稍后", Toast.LENGTH_SHORT).show();
				}
				else if(downLoadFileURL!=null&&!"".equals(downLoadFileURL))
				{
					isDownloading = true;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Only the last path segment of the server-given name is used locally;
							// a name that becomes empty, ".", or ".." is not downloaded, flag
							// stays -1 and the failure toast appears.
							String localName = baseFileName(downLoadFileName);
							int flag = -1;
							if (localName == null || (localName.length() > 0 && !".".equals(localName) && !"..".equals(localName))) {
								// The stored relative filePath is appended to the fixed base
								// address, and the file is saved under the /saas/filedownload/
								// folder.
								flag =DoloadFile.downloadFile(ApplyDetailActivity.this, "https://portal.example/saas/"+downLoadFileURL, localName, "/saas/filedownload/");
							}
							
							// The worker never touches views; its result code travels in arg1 so
							// the toast is shown on the main thread.
							Message msg = Message.obtain();
							msg.what = DOWNLOADFILE;
							msg.arg1 = flag;
							downLoadhandler.sendMessage(msg);
							
						}
					}).start();
				}
				
			
			}
		});
	}
	/**
	 * Read and written only on the main thread, in the click listener and in downLoadhandler,
	 * never by the worker.
	 */
	private boolean isDownloading = false;

	/**
	 * Cuts everything up to the last '/' or '\\'. For "docs\\report.pdf" sep is 4 and the result
	 * is "report.pdf". With no separator sep is -1 and the whole name is kept. A trailing
	 * separator gives "". Null passes through as null.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(sep + 1);
	}
	/**
	 * 更新UI
	 */
	private Handler downLoadhandler = new Handler(){
		// Clears the busy flag first, then maps the code: -1 is failure, 0 means the file already
		// exists, 1 is success; any other value shows nothing.
		@Override
		public void handleMessage(
				android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOADFILE:
				isDownloading = false;
				switch (msg.arg1) {
				case -1:
					Toast.makeText(ApplyDetailActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(ApplyDetailActivity.this, "文件已存在", Toast.LENGTH_SHORT).show();
					break;
					case 1:
						Toast.makeText(ApplyDetailActivity.this, "文件成功下载,\n请去/saas/filedownload/文件夹下查看", Toast.LENGTH_SHORT).show();
						break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		};
		
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(msgFlag!=null && msgFlag.equals("msg")){
					finish();
				}else{
					if(shenpiSuccess){
						backIntent.putExtra("isRefresh", true);
						backIntent.putExtra("pageFlag", "myapprove");
					}
					setResult(RESULT_OK, backIntent);
					finish();
				}
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 拿到一条申请记录的信息主体 
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			if(mLoading != null){
				mLoading.dismiss();
			}
			boolean neterror = bundle.getBoolean("NetError");
			if(neterror){
			Toast.makeText(getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT).show();
			}else{
				boolean timeout = bundle.getBoolean("timeout");
				if(timeout){
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
				}else{
					boolean otherException = bundle.getBoolean("otherException");
					if(otherException){ 
						Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
					}else{
						boolean result = bundle.getBoolean("result");
						if(result)
						{
							// oneApply is written by the fetch worker before it sends the result
							// message, so it is set whenever result is true.
							Map oneApplyMap = (Map)oneApply.get("oneApplyMap");
							List<Map> copyUsersList = (List)oneApply.get("copyUsers");
							List<Map> approvalsList = (List)oneApply.get("approvals");
							//状态
							Double d = Double.parseDouble(oneApplyMap.get("approvalstate").toString());
							int  appState = d.intValue(); //审批状态：0审批中1被拒绝2同意
							if(appState == 0 ){
								spjg.setText("审批中");
							}else if(appState == 1){
								spjg.setText("被拒绝");
							}else if(appState == 2){
								spjg.setText("同意");
							}
							//申请流程
							sqlc.setText((String)oneApplyMap.get("appName")+"--自由流程");
							//申请人
							appuserName.setText((String)oneApplyMap.get("uname"));//用户
							//申请时间
							SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							Date dateTime;
							try {
								dateTime = (Date)simpleDate.parse((String)oneApplyMap.get("datetime"));
								appTime.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(dateTime));
							}  catch (ParseException e) {
								e.printStackTrace();
							}
							//申请所在部门
							orgName.setText((String)oneApplyMap.get("orgname"));
							//抄送人
							if(copyUsersList != null && copyUsersList.size() > 0){
								
								StringBuffer usersName  = new StringBuffer();
								String copyname;
								Map oneCopyUser;
								for (int i = 0;copyUsersList != null && i < copyUsersList.size();i++) {
									 oneCopyUser = copyUsersList.get(i); 
									 copyname = (String) oneCopyUser.get("name");
									 usersName.append(copyname+"，");
									 }
								// Each name is followed by a full-width comma and the last one is
								// cut off: users A and B build "A，B，", which is shown as "A，B".
								copyUsers.setText(usersName.toString().substring(0, usersName.length()-1));
							}else{
								copyUsers.setText("暂无抄送人");
							}
							//申请内容
						
							applyContent.setText((String)oneApplyMap.get("applyContent"));
							
							//申请id
							applyid.setText(((Double)oneApplyMap.get("id")).toString());
							
							//归档状态（未使用）
							Double.parseDouble(oneApplyMap.get("gdstate").toString());
							
							// Count used below: the cancel row appears when it is 0.
							Double isapprove1 = Double.parseDouble(oneApplyMap.get("isapprove").toString());
							int  isapprove = isapprove1.intValue(); //已经审批的人数
							
							String cancelplag = (String) oneApply.get("cancelplag");
							
							//获取文件名称
							downLoadFileName = (String) oneApplyMap.get("fileName");
							// With no attachment name the attachment row is hidden; otherwise it
							// is shown with a possibly shortened name.
							if (downLoadFileName==null||"".equals(downLoadFileName)) {
								
								layout.setVisibility(View.GONE);
							}
							else
							{
								String fileNametem = downLoadFileName;
								// Names over 30 characters are shortened. For a 40-character name
								// ending in ".pdf" (suffix 4), the first 25 characters are kept
								// and ".pdf" is appended, giving 29. If the suffix is 28 or more,
								// or there is no dot, "..." is put before the last 30 characters.
								if (fileNametem.length()>30) {
									int dot = fileNametem.lastIndexOf(".");
									if (dot>-1) {
										String suffix = fileNametem.substring(dot);
										if (suffix.length()>=28) {
											fileNametem = "..."+fileNametem.substring(fileNametem.length()-30, fileNametem.length());
										}
										else
										{
											fileNametem = fileNametem.substring(0, 29-suffix.length())+suffix;
										}
									}
									else
									{
										fileNametem = "..."+fileNametem.substring(fileNametem.length()-30, fileNametem.length());
									}
								}
								fileName.setText(fileNametem);
								layout.setVisibility(View.VISIBLE);
							}
							//获取附件下载地址
							downLoadFileURL = (String) oneApplyMap.get("filePath");

							// For the applicant: copy-to is always offered, archive only once the
							// state is no longer 0, and cancel while nobody has approved or when
							// cancelplag equals "isapprove".
							if("myapply".equals(pageFlag)){
								//如果还未审批
								if(appState == 0){
								
									cs1.setVisibility(View.VISIBLE);
									gd1.setVisibility(View.GONE);
								}else  {
								
									cs1.setVisibility(View.VISIBLE);
									gd1.setVisibility(View.VISIBLE);
								}
								
								if(isapprove==0||cancelplag.equals("isapprove")){
								
									cx1.setVisibility(View.VISIBLE);
								}else{
								
									cx1.setVisibility(View.GONE); 
								}
							}else if("myapprove".equals(pageFlag)) {
								// Walks the approvals and stops at the first entry whose state is
								// 0, 1, or 2. State 0 shows the approve row; 1 or 2 shows the
								// approver's own result. Entries with other states are skipped,
								// and copy-to is shown in every case.
								if(approvalsList != null && approvalsList.size() > 0){
									for (Iterator iterator = approvalsList.iterator(); iterator
											.hasNext();) {
										
										Map approvals = (Map) iterator.next();
										int shenpi1 = Double.valueOf(Double.parseDouble(approvals.get("state").toString())).intValue();
										
										if(shenpi1 == 0){
										
												sp1.setVisibility(View.VISIBLE);
												break;
											}else if(shenpi1 == 1){
												wdjg.setText("(我已批:拒绝)");
												wdjg.setVisibility(View.VISIBLE);
											
												break;
											}else if(shenpi1 == 2){
												wdjg.setText("(我已批:同意)");
												wdjg.setVisibility(View.VISIBLE);
												
												break;
											}
									
										
									}
								}
								cs1.setVisibility(View.VISIBLE);
							}
							
						}else{
							Toast.makeText(getApplicationContext(), "获取单条数据失败" , Toast.LENGTH_SHORT).show();
						}
							
						}
									
					}
			}
			
			
	
			
			};	
	};

	//*******************网络请求请放在新线程中**************//
	@Override
	protected void onStart(){
		// Runs on every return to this screen, including after the approval and copy-to screens,
		// so the record is fetched again and the views are refreshed. Without a network the
		// handler is told at once and no thread starts.
		super.onStart();
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			new Thread(new Runnable() {
				public void run() {
					SharedPreferences share = getSharedPreferences("cookie",
							MODE_PRIVATE);
					// The session id is sent as a cookie even when it is the empty default.
					String sessionId = share.getString("JSESSIONID", "");// 如果取不到，返回默认值
					
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					HttpResponse response = null;
					try {
						List<NameValuePair> params1 = new LinkedList();
						params1.add(new BasicNameValuePair("applyId", applyId.toString()));
						HttpPost httppost = new HttpPost(
								"https://portal.example/saas/moble/getOneApply.action");
						httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
						httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
						response = httpClient.execute(httppost);
					} catch(ConnectTimeoutException e){
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("timeout", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}catch (Exception e) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}
					Message msg = new Message();
				
					Bundle bundle = new Bundle();
					// A status other than 200 is reported as result false, which shows the
					// "获取单条数据失败" toast.
					if (response.getStatusLine().getStatusCode() == 200) {
						String jsonStr = null;
						try {
							jsonStr = EntityUtils.toString(response.getEntity(),
									"utf-8");
						} catch (Exception e) {
							Log.e("saas", String.valueOf(e.getMessage()));
							bundle.putBoolean("otherException", true);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return ;
						}
						boolean result = false;
						Map resultMap = null;
						try {
							Gson gson = new Gson();
							// If the body is not a JSON object or lacks a boolean "result", the
							// exception is caught and result stays false.
							resultMap = gson.fromJson(jsonStr,new TypeToken<Map<String, ?>>(){}.getType());
							result = (Boolean)resultMap.get("result");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(result){
							oneApply = (Map)resultMap.get("object");
							bundle.putBoolean("result",true);
						}else{
							bundle.putBoolean("result",false);						
						}
					}else{
						bundle.putBoolean("result",false);		
					}
					msg.setData(bundle);
					handler.sendMessage(msg);
			
					
				}
			}).start();
			
		}
	}
	
	/**
	 * 更新UI
	 */
	private Handler gdHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			Bundle bundle = msg.getData();
			if(mLoading != null){
				mLoading.dismiss();
			}
			boolean result = bundle.getBoolean("result");
			if(result)
			{
				gd.setClickable(false);
				String sm = bundle.getString("msg");
			
				CustomDialog.Builder builder = new CustomDialog.Builder(ApplyDetailActivity.this);
				builder.setTitle("提示");
				builder.setMessage(sm);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					        if(dialog != null){
					       	 dialog.dismiss();
					        }
					        
					        if(msgFlag!=null && msgFlag.equals("msg")){
					        	finish();
					        }else{
								backIntent.putExtra("pageFlag", "ygd");
								backIntent.putExtra("isRefresh", true);
								setResult(RESULT_OK, backIntent);
					        	finish();
					        }
					        
						}
					});
					builder.create().show();
				
				
				
			}
			else
			{
				if(mLoading != null){
					mLoading.dismiss();
				}
				String sm = bundle.getString("msg");
			
				Toast.makeText(getApplicationContext(), sm, Toast.LENGTH_SHORT).show();
				
			}
			
			
					
		}
	};

	/**
	 * Set once in onCreate; every request sends it as its decimal string.
	 */
	private Integer applyId = null;
	//归档
	public void guidang(){
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NetError", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			mLoading = LoadingDialog.createLoadingDialog(
					ApplyDetailActivity.this, "加载中...");
			mLoading.show();
			new Thread(new Runnable() {
				public void run() {
					SharedPreferences share = getSharedPreferences("cookie",MODE_PRIVATE);
					String sessionId = share.getString("JSESSIONID", "");// 如果取不到，返回默认值
					
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					HttpResponse response = null;
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					
					try { 
						List<NameValuePair> params1 = new LinkedList();
						params1.add(new BasicNameValuePair("applyId", applyId.toString()));
						
						HttpPost httppost = new HttpPost("https://portal.example/saas/moble/guidangApply.action");
						httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
						
						httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
						response = httpClient.execute(httppost);
					} catch(ConnectTimeoutException e){
						bundle.putBoolean("timeout", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}catch (Exception e) {
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}
					
					if (response.getStatusLine().getStatusCode() == 200) {
						String jsonStr = null;
						try {
							jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
						} catch (Exception e) {
							Log.e("saas", String.valueOf(e.getMessage()));
							// If the body cannot be read, an empty bundle is sent, so gdHandler
							// sees result false and a null message.
							msg.setData(bundle);
							gdHandler.sendMessage(msg);
							return ;
						}
						boolean result = false;
						Map resultMap = null;
						try {
							Gson gson = new Gson();
							resultMap = gson.fromJson(jsonStr,new TypeToken<Map<String, ?>>(){}.getType());
							result = (Boolean)resultMap.get("result");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(result){
							msgResult = (String) resultMap.get("msg");
							bundle.putString("msg", msgResult);
							bundle.putBoolean("result",true);
						}else{
							// When the JSON could not be parsed, resultMap is null and no message
							// is passed on.
							msgResult = resultMap == null ? null : (String) resultMap.get("msg");
							bundle.putString("msg", msgResult);
							bundle.putBoolean("result",false);						
						}
					}else{
						bundle.putBoolean("result",false);		
					}
					msg.setData(bundle);
					
					gdHandler.sendMessage(msg);
				}
			}).start();
			
		}
	}


	private String msgResult = null;
	/**
	 * 抄送：打开选择抄送人页面
	 */
	private Handler csHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
	
			Bundle bundle = msg.getData();
			if(!bundle.getBoolean("result")){
				Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			TreeControl tc = new TreeControl();
			Intent intent = new Intent();
			bundle.putSerializable("node",tc.getTree(httpNode, null));
			intent.putExtra("bundle", bundle);
			intent.putExtra("applyId", ""+applyId);
			intent.putExtra("flag", "copy");
			intent.putExtra("pageFlag",pageFlag);
			intent.putExtra("msgFlag",msgFlag);
			intent.setClass(ApplyDetailActivity.this, TreeActivity.class);
			startActivity(intent);
		
				
		}
	};
	//抄送
		public void chaosong(){
			new Thread(new Runnable() {
				public void run() {
					SharedPreferences share = getSharedPreferences("cookie",MODE_PRIVATE);
					String sessionId = share.getString("JSESSIONID", "");// 如果取不到，返回默认值
					
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					HttpResponse response = null;
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					try {
						HttpPost httppost = new HttpPost("https://portal.example/saas/moble/showOrgUser.action");
						httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
						response = httpClient.execute(httppost);
					} catch(ConnectTimeoutException e){
						bundle.putBoolean("timeout", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}catch (Exception e) {
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return;
					}
					if (response.getStatusLine().getStatusCode() == 200) {
						String jsonStr = null;
						try {
							jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
						} catch (Exception e) {
							Log.e("saas", String.valueOf(e.getMessage()));
							msg.setData(bundle);
							csHandler.sendMessage(msg);
							return ;
						}
						
						
						try {
							Gson gson = new Gson();
							httpNode = gson.fromJson(jsonStr,new TypeToken<HttpNode>(){}.getType());
							bundle.putBoolean("result", httpNode != null);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						bundle.putBoolean("result",false);		
					}
					msg.setData(bundle);
					
					csHandler.sendMessage(msg);
				}
			}).start();
	}
		
		
		/**
		 * 打印撤销审批错误提示,返回上个页面
		 */
	    private Map cancelResult = null;
		/**
		 * Handles the cancel request's outcome. It expects msg.obj to hold the response body as a
		 * String; a null obj shows a connection failure toast.
		 */
		private Handler cancelhandler = new Handler(){
			public void handleMessage(android.os.Message msg) {

				Bundle bundle = msg.getData();
				boolean neterror = bundle.getBoolean("NetError");
				if(neterror){
					if(mLoading != null){
						mLoading.dismiss();
					}
					
					CommUtils.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
				}else{
					if(mLoading != null){
						mLoading.dismiss();
					}
					
					if(msg.obj != null){
						//禁止撤销点击事件
						cx.setClickable(false);
						
						Gson gson = new Gson();
						cancelResult = gson.fromJson((String)msg.obj,new TypeToken<Map<String, ?>>(){}.getType());
						String sm = (String)cancelResult.get("msg");
						final boolean tag = (Boolean)cancelResult.get("result");
						CustomDialog.Builder builder = new CustomDialog.Builder(ApplyDetailActivity.this);
						builder.setTitle("提示");
						builder.setMessage(sm);
						// On success, confirming sends the caller isRefresh with the original
						// pageFlag; on failure the dialog only closes and the screen stays.
						if(tag){
							//返回申请页面，更新记录
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(dialog != null){
										dialog.dismiss();
									}
									
									if(msgFlag!=null && msgFlag.equals("msg")){
							        	finish();
							        }else{
										backIntent.putExtra("isRefresh", true);
										backIntent.putExtra("pageFlag", pageFlag);
										setResult(RESULT_OK, backIntent);
										finish();
							        }
								}
							});
						}else{
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(dialog != null){
										dialog.dismiss();
									}
								
								}
							});		
						}
						builder.create().show();
					}else{
						if(mLoading != null){
							mLoading.dismiss();
						}
						CommUtils.showToast("连接失败!");
					}
			
				}
			};

		};
		
		/**
		 * 撤销审批
		 */
		public void cancelApply(){
			// Without a network, NetError goes straight to cancelhandler. Otherwise a loading
			// dialog is shown and the post runs on the pool, reporting back to cancelhandler.
			if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				cancelhandler.sendMessage(msg);
			} else {
					Map paramMap = new HashMap();
					paramMap.put("applyId", applyId.toString());
					mLoading = LoadingDialog.createLoadingDialog(
							ApplyDetailActivity.this, "加载中...");
					mLoading.show();
					//提交请求
			ThreadPoolUtils.execute(new HttpPostThread(cancelhandler, "https://portal.example/saas/moble/cancelApply.action", paramMap, ApplyDetailActivity.this));
		
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Analytics session tracking is paired across onResume and onPause.
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Only the approval request is handled. shenpiSuccess is reset, then set again when
			// the approval screen returns isSuccess, and the approve row is hidden so it cannot be
			// used twice.
			switch (requestCode) {
			case SHENPI:
				shenpiSuccess = false;
				//审批成功
				boolean isSuccess = data.getBooleanExtra("isSuccess", false);
				if(isSuccess){
					sp1.setVisibility(View.GONE);
					shenpiSuccess = true;
				}
				break;
			default:
				break;
			}
		}
		
		
}
