package com.pridelia.mb.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.ShaftTimeAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.approve.TreeActivity;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.ApplyCopyUser;
import com.pridelia.mb.bean.Approver;
import com.pridelia.mb.bean.GetOneApply;
import com.pridelia.mb.bean.OneApply;
import com.pridelia.mb.bean.TimeShaftItem;
import com.pridelia.mb.bean.send.GetOneApplySend;
import com.pridelia.mb.bean.send.GiveAnOfficeSend;
import com.pridelia.mb.bean.send.OprateApplySend;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.net.DoloadFile;
import com.pridelia.mb.utils.CallOtherOpeanFile;
import com.pridelia.mb.utils.DBManager;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.ApplyPopupWindow;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.NoScrollListView;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 申请详情
 */
public class ApplyDetailActivity extends BaseActivity {
	
	/**
	 * Action broadcast after a successful approve, cancel, archive or cancel-archive, so that
	 * receivers of it learn the apply changed.
	 */
	public static final String BROADCAST = "com.pridelia.mb.approve.broadcast";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult handles the last three.
	 */
	public static  final  int   ADDAPPROVALOPINION = 0X01;
	public static  final  int   RESULT_APPPROVE    = 0X02;
	public static  final  int    RESULT_SELECT_COPY   = 0X03;
	public static  final  int  RESULT_DELIVER_OTHER  = 0X04;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_detail);
		timeShaftItemlist = new ArrayList<TimeShaftItem>();
		//初始化头部ui
		commonTitleBarView = (CommonTitleBarView) this.findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE);
		commonTitleBarView.setCenterText(R.string.applydetail);
		
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ApplyDetailActivity.this.finish();
						backAnim();
					}
				});
		// mLoading is shown by chaosong, shenpi and deliver, and dismissed by their handlers or by
		// onActivityResult.
		if(mLoading==null){
			  mLoading = LoadingDialog.createLoadingDialog(this,"加载中...");
		}
		mLoading.setCancelable(true);// 是否在点击返回键取消，默认true；
		mLoading.setCanceledOnTouchOutside(false);// 是否在点击屏幕上其他部分的时候关闭dialog，默认false。
		
		backIntent = getIntent();
		applyId = backIntent.getStringExtra("applyId");
		// pageFlag must be present in the launching Intent, because GetApplyDetailTask calls
		// equals on it. It selects which action bar is shown.
		pageFlag = backIntent.getStringExtra("pageFlag");
		msgFlag = backIntent.getStringExtra("msgFlag");
		initView();
		AllOnClick();
		// 创建发送对象
		getOneApplySend = new GetOneApplySend();
		getOneApplySend.setApplyId(applyId);
		showProgressDialog(context, R.string.isloading);
		new GetApplyDetailTask().execute(getOneApplySend);
	}

	private void AllOnClick() {
		
		tv_activity_apply_detail_accessoryname.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// isLoading blocks a second open or download while one is running. It is cleared
				// when the user cancels the download dialog, when an existing file is opened, and
				// when the download task finishes.
				if (!TextUtils.isEmpty(oneApply.getFileName())) {
					if (isLoading) {
						UIHelper.ToastMessage(ApplyDetailActivity.this,R.string.fileisloading);
					} else {
						// Integer.parseInt throws if applyId is not numeric.
						isLoading = true;
						// 去本地查找是否已经下载，如果是直接打开
						String filePath = findFilePathByApplyId(Integer.parseInt(applyId));
						if (!TextUtils.isEmpty(filePath)) {
							File file = new File(filePath);
							// 判断文件是否删除
							if (file.exists()) {
								isLoading = false;
								CallOtherOpeanFile.openFile(ApplyDetailActivity.this, file);
							} else {
								// The stored path points to a file that no longer exists, so its
								// row is dropped before downloading again. Otherwise
								// findFilePathByApplyId would keep returning the stale path.
								deleteFilePath(applyId);
								downloadfile();
							}
						} else {
							downloadfile();
						}
					}
				} else {
					Toast.makeText(ApplyDetailActivity.this, "文件名为空", 1).show();
				}
			}
		});
		//审批按钮
		tv_activity_apply_detail_giveanoffice.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				giveAnOffice();
		 }
	  });
		
		//抄送人
		tv_activity_apply_detail_singlecopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chaosong();
			}
		});
	  tv_activity_apply_detail_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				OprateApplySend sendentity = new OprateApplySend();
				sendentity.setApplyId(applyId);
				showProgressDialog(ApplyDetailActivity.this, R.string.isloading);
				// Cancel, archive and cancel-archive all use OperateApply and differ in the
				// endpoint. On success the broadcast is sent and this screen closes.
				new OperateApply("https://app.example/saas/moble/cancelApply.action",1).execute(sendentity);
			 }
		});
	  tv_activity_apply_detail_pigeonhole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			OprateApplySend sendentity = new OprateApplySend();
			sendentity.setApplyId(applyId);
			showProgressDialog(ApplyDetailActivity.this, R.string.isloading);
			new OperateApply("https://app.example/saas/moble/guidangApply.action",2).execute(sendentity);
	 }
    });
	  tv_activity_apply_detail_copy.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chaosong();
		}
	  });
	   tv_activity_apply_detail_pcopy.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			chaosong();
		}
	  });
	  tv_activity_apply_detail_cancelpigeonhole.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			OprateApplySend sendentity = new OprateApplySend();
			sendentity.setApplyId(applyId);
			showProgressDialog(ApplyDetailActivity.this, R.string.isloading);
			new OperateApply("https://app.example/saas/moble/cancelGdApply.action",3).execute(sendentity);
		}
     });
	}
	
	 /**
     * 是否确定下载
     */
    private void downloadfile() {
		NewCustomDialog.Builder builder = new NewCustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定下载文件?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownloadFileTask task = new DownloadFileTask(oneApply.getFileName(), 1);
						task.execute(oneApply.getFilePath());
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isLoading = false;
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void giveAnOffice() {
		popupWindow = new ApplyPopupWindow(this, rl_activity_apply_detail, new ApplyPopupWindow.Listener() {
					@Override
					public void Onclick(View v) {
						switch (v.getId()) {
						case R.id.rl_apply_popupwindows_accept:
							final GiveAnOfficeSend sendentity = new GiveAnOfficeSend();
							sendentity.setApplyId(applyId);
							NewCustomDialog.Builder builder = new NewCustomDialog.Builder(ApplyDetailActivity.this);
							builder.setTitle("提示");
							builder.setMessage("添加下级审批人？");
							sendentity.setContent(EmojiFilter.filterEmoji(popupWindow.getEv_apply_popupwindows_replycontent()
											.getText().toString()));
							sendentity.setCopyIds("");
							// opo "0" is sent for accept here and "1" for refuse below.
							sendentity.setOpo("0");
							sendentity.setApprovalid("");
						    // The positive button ("不必了") submits the approval at once with no
						    // next approver. The negative button ("是") loads the org tree so a
						    // next approver can be picked in TreeActivity.
						    builder.setPositiveButton("不必了", new	android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											showProgressDialog(context,R.string.approveing);
											GiveAnOfficeTask task = new GiveAnOfficeTask("https://app.example/saas/moble/startApproveApply.action",2);
											task.execute(sendentity);
											dialog.dismiss();
										}
								});
							builder.setNegativeButton("是",new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											// The loading dialog stays up until spHandler or
											// onActivityResult dismisses it.
											mLoading.show();
											shenpi();
											dialog.dismiss();
										}
							});
							builder.create().show();
							popupWindow.dismiss();
							break;

						case R.id.rl_apply_popupwindows_refuse:
							// 拒绝
							final GiveAnOfficeSend sendentity1 = new GiveAnOfficeSend();
							sendentity1.setApplyId(applyId);
							// An empty next approver id is sent as null rather than as an empty
							// string.
							if(!TextUtils.isEmpty(nextApproverId)){
								sendentity1.setApprovalid(nextApproverId);
							}else{
								sendentity1.setApprovalid(null);
							}
							sendentity1.setContent(EmojiFilter.filterEmoji(popupWindow.getEv_apply_popupwindows_replycontent()
									.getText().toString()));
							sendentity1.setCopyIds("");
							sendentity1.setOpo("1");
							showProgressDialog(context,R.string.approveing);
							// Flag 1 makes the success path mark the last timeline item as refused
							// and add no new approver.
							GiveAnOfficeTask task = new GiveAnOfficeTask("https://app.example/saas/moble/startApproveApply.action",1);
							task.execute(sendentity1);
							break;
							
						case  R.id.rl_apply_popupwindows_deliver:
							 mLoading.show();
							 deliver();
							 popupWindow.dismiss();
							 break;
							 
						case R.id.dismiss:
							popupWindow.dismiss();
							break;
						}
					}
				});
	}



	private void initView() {
		iv_activity_apply_detail_createrphoto = (ImageView) findViewById(R.id.iv_activity_apply_detail_createrphoto);
		tv_activity_apply_detail_applytype = (TextView) findViewById(R.id.tv_activity_apply_detail_applytype);
		tv_activity_apply_detail_applycontent = (TextView) findViewById(R.id.tv_activity_apply_detail_applycontent);
		tv_activity_apply_detail_accessoryname = (TextView) findViewById(R.id.tv_activity_apply_detail_accessoryname);
		tv_activity_apply_detail_creatername = (TextView) findViewById(R.id.tv_activity_apply_detail_creatername);
		tv_activity_apply_detail_createrdepartment = (TextView) findViewById(R.id.tv_activity_apply_detail_createrdepartment);
		tv_activity_apply_detail_createrjob = (TextView) findViewById(R.id.tv_activity_apply_detail_createrjob);
		tv_activity_apply_detail_creattime = (TextView) findViewById(R.id.tv_activity_apply_detail_creattime);

		tv_activity_apply_detail_giveanoffice = (TextView) findViewById(R.id.tv_activity_apply_detail_giveanoffice);
		tv_activity_apply_detail_singlecopy = (TextView) findViewById(R.id.tv_activity_apply_detail_singlecopy);
		tv_activity_apply_detail_cancelpigeonhole = (TextView) findViewById(R.id.tv_activity_apply_detail_cancelpigeonhole);

		tv_activity_apply_detail_cancel = (TextView) findViewById(R.id.tv_activity_apply_detail_cancel);
		tv_activity_apply_detail_copy = (TextView) findViewById(R.id.tv_activity_apply_detail_copy);
		tv_activity_apply_detail_pigeonhole = (TextView) findViewById(R.id.tv_activity_apply_detail_pigeonhole);
		tv_activity_apply_detail_pcopy = (TextView) findViewById(R.id.tv_activity_apply_detail_pcopy);

		ll_activity_apply_detail_accessory = (LinearLayout) findViewById(R.id.ll_activity_apply_detail_accessory);

		ll_activity_apply_detail_singlecopy = (LinearLayout) findViewById(R.id.ll_activity_apply_detail_singlecopy);
		ll_activity_apply_detail_cancelpigeonhole = (LinearLayout) findViewById(R.id.ll_activity_apply_detail_cancelpigeonhole);
		ll_activity_apply_detail_cancelcopy = (LinearLayout) findViewById(R.id.ll_activity_apply_detail_cancelcopy);
		ll_activity_apply_detail_giveanoffice = (LinearLayout) findViewById(R.id.ll_activity_apply_detail_giveanoffice);
		ll_activity_apply_detail_pigeonholecopy = (LinearLayout) findViewById(R.id.ll_activity_apply_detail_pigeonholecopy);

		nslv_activity_apply_detail_applycopy = (NoScrollListView) findViewById(R.id.nslv_activity_apply_detail_applycopy);
		rl_activity_apply_detail =(RelativeLayout)findViewById(R.id.rl_activity_apply_detail);
	}


	/**
	 * 下载文件的异步任务
	 * 
	 */
	class DownloadFileTask extends AsyncTask<String, Void, Integer> {
		String downLoadFileName;
		Integer flag;
		BaseBean baseBean;
		AppException e;
		String url;

		public DownloadFileTask(String fileName, Integer flag) {
			// The path saved to the database and the path opened are both built from this name, so
			// it must be the same value given to the downloader.
			this.downLoadFileName = ImageUtils.getTempFileName()+ fileName;
			this.flag = flag;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 1 on success and -1 on failure. Any other value only clears isLoading in
			// onPostExecute.
			int flag = DoloadFile.downloadFileforapply(ApplyDetailActivity.this, "https://app.example/saas/" + params[0],
					downLoadFileName, "/saas/filedownload/");
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			isLoading = false;
			switch (result) {
			case 1:// 下载成功
				Toast.makeText(ApplyDetailActivity.this,
						"文件成功下载," + "\n" + "请去/saas/filedownload/文件夹下查看", 0)
						.show();
				// The saved path must match the "/saas/filedownload/" folder given to the
				// downloader, so that a later click finds the file and opens it without
				// downloading.
				insertFilePath(Integer.parseInt(applyId), 
						Environment.getExternalStorageDirectory() + File.separator + "saas/filedownload/" + downLoadFileName);
				// 打开下载的文件
				CallOtherOpeanFile.openFile(
						ApplyDetailActivity.this,
						new File(Environment.getExternalStorageDirectory()
								+ File.separator + "saas/filedownload/"
								+ downLoadFileName));
				break;
			case -1:
				Toast.makeText(ApplyDetailActivity.this, "文件下载失败", 0).show();
				break;
			}
		}
	}

	ShaftTimeAdapter shaftTimeAdapter;
	GetOneApplySend getOneApplySend;
	OneApply oneApply = null;
	ArrayList<Approver> approverList;
	ArrayList<ApplyCopyUser> copyUser;
	ArrayList<TimeShaftItem> timeShaftItemlist;
	
	/**
     * 详情顶部头像
     */
    ImageView iv_activity_apply_detail_createrphoto;
    
	/**
	 * 申请类型
	 */

	TextView tv_activity_apply_detail_applytype;
    /**
     * 申请信息
     */
	TextView tv_activity_apply_detail_applycontent;
    
	/**
     * 申请文件
     */
	TextView tv_activity_apply_detail_accessoryname;
   
	/**
     * 申请人名
     */
	TextView tv_activity_apply_detail_creatername;
   
	/**
     * 申请人部门
     */
	TextView tv_activity_apply_detail_createrdepartment;
   
	/**
     * 申请人职位
     */
	TextView tv_activity_apply_detail_createrjob;
    
	/**
     * 申请时间
     */
	TextView tv_activity_apply_detail_creattime;
    
	/**
     * 审批按钮
     */
	TextView tv_activity_apply_detail_giveanoffice;
    
	/**
     * 抄送按钮
     */
	TextView tv_activity_apply_detail_singlecopy;
    
	/**
     * 撤销归档
     */
	TextView tv_activity_apply_detail_cancelpigeonhole;
   
	/**
     * 撤销
     */
	TextView tv_activity_apply_detail_cancel;
    
	/**
     * 抄送
     */
	TextView tv_activity_apply_detail_copy;
    
	/**
     * 归档
     */
	TextView tv_activity_apply_detail_pigeonhole;
   
	/**
     * 归档抄送
     */
	TextView tv_activity_apply_detail_pcopy;
     
    /**
     * 文件附件
     */
	LinearLayout ll_activity_apply_detail_accessory;
     
    /**
     * 单独抄送
     */
	LinearLayout ll_activity_apply_detail_singlecopy;
    
    /**
     * 撤销归档
     */
	LinearLayout ll_activity_apply_detail_cancelpigeonhole;
    
	/**
     * 撤销抄送
     */
	LinearLayout ll_activity_apply_detail_cancelcopy;
   
    /**
     * 审批操作区
     */
	LinearLayout ll_activity_apply_detail_giveanoffice;
   
    /**
     * 归档抄送
     */
	LinearLayout ll_activity_apply_detail_pigeonholecopy;

	/**
	 * 审批流程
	 */
	NoScrollListView nslv_activity_apply_detail_applycopy;
	
	// 构建Intent的TAG参数
	String applyId;
	String pageFlag;
	String msgFlag;
	Intent backIntent;// 创建获取上一个Activity传递过来的Intent对象

	ApplyPopupWindow popupWindow;

	Dialog mLoading;

	HttpNode httpNode = null;
	
	/**
	 * Read by the refuse path and after an approval; an empty value means no next approver.
	 */
	private String nextApproverId = "";
	private String nextApproverName = "";
	private String nextApproverOrgname = "";
	RelativeLayout rl_activity_apply_detail;
	private boolean isLoading = false;

	/**
	 * dateFormat1 parses server times, and dateFormat2 is for display only. A value in the form
	 * yyyy-MM-dd'T'HH:mm:ss is shown as MM月dd日 HH:mm:ss, so the year is dropped. dffomatnowdate
	 * writes new timeline rows in the server pattern.
	 */
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日 HH:mm:ss");
	DateFormat dffomatnowdate=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * 获取申请详情的异步任务
	 */
	public   static  final  String getApplyInfoUrl= "https://app.example/saas/moble/getOneApply.action";	
	private class GetApplyDetailTask extends
			AsyncTask<GetOneApplySend, Void, GetOneApply> {

		AppException e;
		GetOneApply getOneApply = null;

		@Override
		protected GetOneApply doInBackground(GetOneApplySend... params) {
			try {
				getOneApply = gson.fromJson(AppContext.getInstance().netServer(
						params[0], getApplyInfoUrl), GetOneApply.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return getOneApply;
		}

		@Override
		protected void onPostExecute(GetOneApply result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == null) {
				if (null != e) {
					e.makeToast(context);
				}
			} else if (!result.getResult()) {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				//模板数据
				oneApply = result.getOneApplyDeatil().getOneApplyMap();
				if (null != oneApply) {
					if (!TextUtils.isEmpty(oneApply.getAppName())) {
						tv_activity_apply_detail_applytype.setText(oneApply.getAppName()+"审批");
					}
					if (!TextUtils.isEmpty(oneApply.getApplyContent())) {
						tv_activity_apply_detail_applycontent.setText(oneApply.getApplyContent());
					}
					if (!TextUtils.isEmpty(oneApply.getFileName())) {
						ll_activity_apply_detail_accessory.setVisibility(View.VISIBLE);
						tv_activity_apply_detail_accessoryname.setText(oneApply.getFileName());
					} else {
						ll_activity_apply_detail_accessory.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(oneApply.getUname())) {
						tv_activity_apply_detail_creatername.setText(oneApply.getUname());
					}
					if (!TextUtils.isEmpty(oneApply.getOrgname())) {
						tv_activity_apply_detail_createrdepartment.setText(oneApply.getOrgname());
					}
					if (!TextUtils.isEmpty(oneApply.getRolename())) {
						tv_activity_apply_detail_createrjob.setText(oneApply.getRolename());
					}
					if (!TextUtils.isEmpty(oneApply.getPhoto())) {
						 MyImageLoader loader = MyImageLoader.getInstance();
						 loader.loadImage("http://app.example/saas/"+oneApply.getPhoto(),iv_activity_apply_detail_createrphoto,true);
				    }
					if (!TextUtils.isEmpty(oneApply.getDatetime())) {
						try {
							// A date that fails to parse leaves the creation time text as laid
							// out.
							tv_activity_apply_detail_creattime.setText(dateFormat2.format(dateFormat1.parse(oneApply.getDatetime())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					ArrayList<Approver> approverList = result.getOneApplyDeatil().getApproverList();
					ArrayList<ApplyCopyUser> copyUser = result.getOneApplyDeatil().getCopyUserList();
					
					 int  numcount1 = 0;
					 int  numcount2 = 0;
					 int  numcount =0;
			
					 // Merges finished approvals and copy records by time into one timeline. It
					 // stops at the first approver whose state is 0, so a pending approver is
					 // never placed ahead of later copies. With approvers A1 at t1, A2 at t3 and
					 // A3 pending, and copies C1 at t2 and C2 at t4, the result is A1, C1, A2, C2,
					 // A3. The loop runs only when both lists are non-null, and an empty list ends
					 // it at once.
					 while ( approverList!=null && copyUser!=null && numcount1 < approverList.size() && numcount2 < copyUser.size()) {
						 if (Integer.parseInt(approverList.get(numcount1).getState()) == 0)
					         break;
						if (compareTime(approverList.get(numcount1).getApprodate(), copyUser.get(numcount2).getCopydate())) {
					        approvertoShaftItem(approverList.get(numcount1), numcount);
					        numcount1++;
					    } else {
					    	copytoShaftItem(copyUser.get(numcount2), numcount);
					        numcount2++;
					    }
					 numcount++;
			  }
					 
				// Remaining copy records are added before the remaining approvers, which keeps a
				// pending approver as the last timeline item. The approve, deliver and copy result
				// paths rely on this when they update or move the item at size() - 1.
				while (copyUser!=null && numcount2 < copyUser.size()) {
			       copytoShaftItem(copyUser.get(numcount2),numcount);
			       numcount++;
			       numcount2++;
			  }
				 
		  // What is left here starts with the pending approver, if any, so it lands at the end of
		  // the list.
		  while (approverList!=null && numcount1 < approverList.size()) {
			    approvertoShaftItem(approverList.get(numcount1),
			    numcount);
			    numcount++;
			    numcount1++;
			  }
					shaftTimeAdapter = new ShaftTimeAdapter(timeShaftItemlist, ApplyDetailActivity.this);
					nslv_activity_apply_detail_applycopy.setAdapter(shaftTimeAdapter);

					// 获取该人在对应状态下隐藏的视图
					if (pageFlag.equals("myapprove")
							|| pageFlag.equals("apply")
							|| pageFlag.equals("applyed")) {
						String userId = getSharedPreferences("entId", Context.MODE_PRIVATE).getString("userId", "-1");
						int id = Integer.parseInt(userId);
						Log.i(TAG, "---userId="+id);
						// The last item is the one the current user may act on. The list must hold
						// at least one item here, because get(size() - 1) on an empty list throws.
						// The approve bar shows only while the apply's approval state is 0 and
						// that item's user id matches the stored one; every other case under these
						// page flags gets the single copy bar.
						TimeShaftItem temTimeShaftItem = timeShaftItemlist.get(timeShaftItemlist.size()-1);
						// 未审批且当前审批人是自己
						if (Integer.parseInt(result.getOneApplyDeatil().getOneApplyMap().getApprovalstate()) == 0
								&& temTimeShaftItem.getUserId() == id) {
							ll_activity_apply_detail_giveanoffice.setVisibility(View.VISIBLE);
							ll_activity_apply_detail_singlecopy.setVisibility(View.GONE);
							ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.GONE);
							ll_activity_apply_detail_cancelcopy.setVisibility(View.GONE);
							ll_activity_apply_detail_pigeonholecopy.setVisibility(View.GONE);
						} else {
							ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
							ll_activity_apply_detail_singlecopy.setVisibility(View.VISIBLE);
							ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.GONE);
							ll_activity_apply_detail_cancelcopy.setVisibility(View.GONE);
							ll_activity_apply_detail_pigeonholecopy.setVisibility(View.GONE);
						}

					} else if (pageFlag.equals("myapply")) {
						// For the applicant's own apply at approval state 0, isapprove 0 shows the
						// cancel/copy bar and 1 shows the single copy bar. Other isapprove values
						// leave visibility unchanged. A non-zero approval state shows the
						// archive/copy bar.
						if (Integer.parseInt(result.getOneApplyDeatil()
								.getOneApplyMap().getApprovalstate()) == 0) {
							if (Integer.parseInt(result.getOneApplyDeatil()
									.getOneApplyMap().getIsapprove()) == 0) {// 撤销
								ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
								ll_activity_apply_detail_singlecopy.setVisibility(View.GONE);
								ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.GONE);
								ll_activity_apply_detail_cancelcopy.setVisibility(View.VISIBLE);
								ll_activity_apply_detail_pigeonholecopy.setVisibility(View.GONE);
							} else if (Integer.parseInt(result
									.getOneApplyDeatil().getOneApplyMap()
									.getIsapprove()) == 1) {// 归档
								ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
								ll_activity_apply_detail_singlecopy.setVisibility(View.VISIBLE);
								ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.GONE);
								ll_activity_apply_detail_cancelcopy.setVisibility(View.GONE);
								ll_activity_apply_detail_pigeonholecopy.setVisibility(View.GONE);
							}
						} else {
							ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
							ll_activity_apply_detail_singlecopy.setVisibility(View.GONE);
							ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.GONE);
							ll_activity_apply_detail_cancelcopy.setVisibility(View.GONE);
							ll_activity_apply_detail_pigeonholecopy.setVisibility(View.VISIBLE);
						}

					} else if ("copy".equals(pageFlag)) {
						ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
						ll_activity_apply_detail_singlecopy.setVisibility(View.VISIBLE);
						ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.GONE);
						ll_activity_apply_detail_cancelcopy.setVisibility(View.GONE);
						ll_activity_apply_detail_pigeonholecopy.setVisibility(View.GONE);
					} else if ("ygd".equals(pageFlag)) {
						ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
						ll_activity_apply_detail_singlecopy.setVisibility(View.GONE);
						ll_activity_apply_detail_cancelpigeonhole.setVisibility(View.VISIBLE);
						ll_activity_apply_detail_cancelcopy.setVisibility(View.GONE);
						ll_activity_apply_detail_pigeonholecopy.setVisibility(View.GONE);
					}

				}

			}
		}
		/**
		 * Builds an approver row (type 2). State and userId must be numeric strings, or
		 * Integer.parseInt throws.
		 */
		void approvertoShaftItem(Approver approver, Integer numcount) {
			TimeShaftItem model = new TimeShaftItem();
			model.setTakeovername(approver.getTakeovername());
			model.setType(2);
			model.setDeleName(approver.getName());
			model.setPhotoPath(approver.getPhoto());
			model.setReceiver("");
			model.setReplyContent(approver.getContent());
			model.setState(Integer.parseInt(approver.getState()));
			model.setTimeStr(approver.getApprodate());
			model.setOrgName(approver.getOrgname());
			model.setUserId(Integer.parseInt(approver.getUserId()));
			model.setRoleName(approver.getRolename());
			timeShaftItemlist.add(model);
		}

		/**
		 * Builds a copy row (type 1) with empty reply content. userId must be a numeric string.
		 */
		void copytoShaftItem(ApplyCopyUser copyUser, Integer numcount2) {
			TimeShaftItem timeShaftItem = new TimeShaftItem();
			timeShaftItem.setType(1);
			timeShaftItem.setDeleName(copyUser.getSendername());
			timeShaftItem.setPhotoPath(copyUser.getPhoto());
			timeShaftItem.setReceiver(copyUser.getRecivername());
			timeShaftItem.setReplyContent("");
			timeShaftItem.setTimeStr(copyUser.getCopydate());
			timeShaftItem.setOrgName(copyUser.getOrgname());
			timeShaftItem.setUserId(Integer.parseInt(copyUser.getUserId()));
			timeShaftItem.setRoleName(copyUser.getRolename());
			timeShaftItemlist.add(timeShaftItem);
		}
		
		/**
		 * Returns true when the approval should come before the copy record. An empty approval
		 * date puts the copy first, and an empty copy date puts the approval first. On equal times
		 * the approval comes first.
		 */
		private boolean compareTime(String approdate, String copydate) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			if (TextUtils.isEmpty(approdate)) {
				return false;
			}
			if (TextUtils.isEmpty(copydate)) {
				return true;
			}
			long tempapprotime = 0l;
			long tempcopytime = 0l;
			try {
				tempapprotime = formatter.parse(approdate).getTime();
				tempcopytime = formatter.parse(copydate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return tempapprotime <= tempcopytime ? true : false;
		}
		}

	/**
	 * 审批申请
	 * 
	 */
	private class GiveAnOfficeTask extends
			AsyncTask<GiveAnOfficeSend, Void, BaseBean> {
		BaseBean baseBean;
		AppException e;
		Integer flag;
		String url;

		public GiveAnOfficeTask(String url, Integer flag) {
			super();
			this.url = url;
			this.flag = flag;
		}

		@Override
		protected BaseBean doInBackground(GiveAnOfficeSend... params) {
			try {
				baseBean = (BaseBean) gson.fromJson(AppContext.getInstance()
						.netServer(params[0], url), BaseBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// The popup is dismissed for every outcome, but its reply text is still read below for
			// the timeline row.
			popupWindow.dismiss();
			if (result == null) {
				if (null != e) {
					e.makeToast(context);
				}
			} else if (!result.getResult()) {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				// 审批成功
				UIHelper.ToastMessage(context, R.string.approvesuccess);
				// 刷新
				ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
				ll_activity_apply_detail_singlecopy.setVisibility(View.VISIBLE);
				Intent intent=new Intent();
				intent.setAction(BROADCAST);
				sendBroadcast(intent);
				
				if (timeShaftItemlist.size() > 0) {
					int num = timeShaftItemlist.size() - 1;
					// Marks the last timeline item, the pending approver, with this task's flag as
					// its state: 1 after a refusal, 2 after an approval. The time uses the same
					// pattern as server dates, so the adapter sees one format.
					timeShaftItemlist.get(num).setReplyContent(EmojiFilter.filterEmoji(popupWindow
									.getEv_apply_popupwindows_replycontent().getText().toString()));
					timeShaftItemlist.get(num).setState(flag);
					timeShaftItemlist.get(num).setTimeStr(dffomatnowdate.format(new Date()));
				}
				// A new pending row is added only after an approval (flag 2) with a known next
				// approver. A refusal adds nothing after the marked row.
				if (!TextUtils.isEmpty(nextApproverId) && flag == 2) {
					TimeShaftItem timeShaftItem = new TimeShaftItem();
					timeShaftItem.setState(0);
					timeShaftItem.setType(2);
					timeShaftItem.setDeleName(nextApproverName);
					// Photo and org name are set only when exactly one addresslist row matched,
					// which gives the two-element list.
					ArrayList<String> photoOrgname = findphotoOrgname(Integer.parseInt(nextApproverId));
					if (null != photoOrgname && photoOrgname.size() == 2) {
						timeShaftItem.setPhotoPath(photoOrgname.get(0));
						timeShaftItem.setOrgName(photoOrgname.get(1));
					}
					timeShaftItemlist.add(timeShaftItem);
				}
				shaftTimeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 撤销 归档 取消
	 * 
	 */
	private class OperateApply extends
			AsyncTask<OprateApplySend, Void, BaseBean> {
		BaseBean baseBean;
		AppException e;
		Integer flag;
		String url;

		public OperateApply(String url, Integer flag) {
			super();
			this.url = url;
			this.flag = flag;
		}

		@Override
		protected BaseBean doInBackground(OprateApplySend... params) {
			try {
				baseBean = (BaseBean) gson.fromJson(AppContext.getInstance()
						.netServer(params[0], url), BaseBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(BaseBean result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == null) {
				if (null != e) {
					e.makeToast(context);
				}
			} else if (!result.getResult()) {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				UIHelper.ToastMessage(context, result.getMsg());
				Intent intent=new Intent();
				intent.setAction(BROADCAST);
				sendBroadcast(intent);
				ApplyDetailActivity.this.finish();
				backAnim();

			}
		}

	}

	/**
	 * 抄送
	 * 
	 */
	public void chaosong() {
		if (mLoading != null) {
			mLoading.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message m;
				// Sends the stored JSESSIONID so the request runs in the existing server session.
				SharedPreferences cookie = getSharedPreferences("cookie",Context.MODE_PRIVATE);
				String setCookie = cookie.getString("JSESSIONID", "");
				String url = "https://app.example/saas/moble/showOrgUser.action";

				// Uses a 5000 ms connect timeout. A connect timeout is reported with the "timeout"
				// key, and any other failure with "otherException".
				HttpClient client = new DefaultHttpClient();
				// 设置超时
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				HttpResponse httpResponse;
				m = new Message();
				Bundle b = new Bundle();
				HttpPost httpPost;
				try {
					httpPost = new HttpPost(url);
					httpPost.setHeader("Cookie", "JSESSIONID=" + setCookie);
					// 执行 HTTP Post Request
					httpResponse = client.execute(httpPost);
				} catch (ConnectTimeoutException ccte) {
					// Connection failures go to handler, not csHandler, so the copy tree screen is
					// not opened.
					client.getConnectionManager().shutdown();
					b.putBoolean("timeout", true);
					m.setData(b);
					handler.sendMessage(m);
					return;
				} catch (Exception io) {
					client.getConnectionManager().shutdown();
					b.putBoolean("otherException", true);
					m.setData(b);
					handler.sendMessage(m);
					return;
				}

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult;
					try {
						strResult = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
					} catch (Exception e) {
						Log.e("saas", e.getMessage());
						client.getConnectionManager().shutdown();
						b.putBoolean("result", false);
						m.arg1 = 1;
						m.setData(b);
						csHandler.sendMessage(m);
						return;
					}
					Gson gson = new Gson();
					try {
						// httpNode is a field shared with the handlers. If parsing fails, it keeps
						// whatever value it held before.
						httpNode = gson.fromJson(strResult,
								new TypeToken<HttpNode>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					b.putBoolean("result", false);
				}
				client.getConnectionManager().shutdown();
				// On this path arg1 is always 1, which makes csHandler open TreeActivity with the
				// "copy" flag.
				m.arg1 = 1;
				m.setData(b);
				// Posting to csHandler moves the result to the main thread, where the tree is
				// built from httpNode and TreeActivity is started. This happens for a non-200
				// response too, with "result" set to false.
				csHandler.sendMessage(m);

			}
		}).start();

	}
	/**
	 * 审批
	 */
     public  void  shenpi(){
    	 // Loads the org user tree so the approver can pick the next approver. The result is
    	 // handled by spHandler.
    	 new Thread(new Runnable() {
    			@Override
    			public void run() {
    				Message m;
    				SharedPreferences cookie = getSharedPreferences("cookie",Context.MODE_PRIVATE);
    				String setCookie = cookie.getString("JSESSIONID", "");
    				// Same endpoint as chaosong and deliver; only the receiving handler and the
    				// flag passed to TreeActivity differ.
    				String url = "https://app.example/saas/moble/showOrgUser.action";

    				HttpClient client = new DefaultHttpClient();
    				// 设置超时
    				client.getParams().setParameter(
    						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
    				HttpResponse httpResponse;
    				m = new Message();
    				Bundle b = new Bundle();
    				HttpPost httpPost;
    				try {
    					httpPost = new HttpPost(url);
    					httpPost.setHeader("Cookie", "JSESSIONID=" + setCookie);
    					// 执行 HTTP Post Request
    					httpResponse = client.execute(httpPost);
    				} catch (ConnectTimeoutException ccte) {
    					ccte.printStackTrace();
    					client.getConnectionManager().shutdown();
    					b.putBoolean("timeout", true);
    					m.setData(b);
    					handler.sendMessage(m);
    					return;
    				} catch (Exception io) {
    					io.printStackTrace();
    					client.getConnectionManager().shutdown();
    					b.putBoolean("otherException", true);
    					m.setData(b);
    					handler.sendMessage(m);
    					return;
    				}

    				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    					String strResult;
    					try {
    						strResult = EntityUtils.toString(
    								httpResponse.getEntity(), "utf-8");
    					} catch (Exception e) {
    						Log.e("saas", e.getMessage());
    						client.getConnectionManager().shutdown();
    						b.putBoolean("result", false);
    						m.setData(b);
    						spHandler.sendMessage(m);
    						return;
    					}
    					Gson gson = new Gson();
    					try {
    						httpNode = gson.fromJson(strResult,
    								new TypeToken<HttpNode>() {
    								}.getType());
    					} catch (Exception e) {
    						e.printStackTrace();
    					}

    				} else {
    					b.putBoolean("result", false);
    				}
    				client.getConnectionManager().shutdown();
    				m.setData(b);
    				spHandler.sendMessage(m);

    			}
    		}).start();
     }
	
	/**
	 * Runs on the main thread for both success and non-200 responses. It opens TreeActivity with
	 * flag "sp" and request code RESULT_APPPROVE, passing the typed reply text so the approval
	 * carries it.
	 */
	private Handler spHandler = new Handler(){
		@Override
		public void handleMessage(Message m){
			if (mLoading != null) {
				mLoading.dismiss();
			}
			Bundle b =m.getData();
			TreeControl tc = new TreeControl();
			Intent intent = new Intent(ApplyDetailActivity.this,TreeActivity.class);
			intent.putExtra("flag", "sp");
			intent.putExtra("applyUserId", oneApply.getUserId());
			intent.putExtra("applyId", applyId+"");
			b.putSerializable("node",tc.getTree(httpNode, null));
			intent.putExtra("bundle", b);
			intent.putExtra("replyContent",popupWindow.getEv_apply_popupwindows_replycontent().getText().toString());
			startActivityForResult(intent, RESULT_APPPROVE);
		}
	}; 
	/**
	 * 转办
	 */
	 public  void  deliver(){
		 new Thread(new Runnable() {
				@Override
				public void run() {

					Message m = new Message();
					Bundle b1 =new Bundle();
					SharedPreferences cookie = getSharedPreferences("cookie",Context.MODE_PRIVATE);
					String setCookie = cookie.getString("JSESSIONID", "");
					String url = "https://app.example/saas/moble/showOrgUser.action";

					HttpClient client = new DefaultHttpClient();
					// 设置超时
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					
					HttpResponse httpResponse;
					HttpPost httpPost;
					
					try {
						httpPost = new HttpPost(url);
						httpPost.setHeader("Cookie", "JSESSIONID=" + setCookie);
						// 执行 HTTP Post Request
						httpResponse = client.execute(httpPost);
					} catch (ConnectTimeoutException ccte) {
						ccte.printStackTrace();
						client.getConnectionManager().shutdown();
						b1.putBoolean("timeout", true);
						m.setData(b1);
						handler.sendMessage(m);
						return;
					} catch (Exception io) {
						io.printStackTrace();
						client.getConnectionManager().shutdown();
						b1.putBoolean("otherException", true);
						m.setData(b1);
						handler.sendMessage(m);
						return;
					}
                    // The success path uses a fresh message and bundle, separate from the ones
                    // used for connection failures.
                    Message me = new Message();
                    Bundle b2 =new Bundle();
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult;
						try {
							strResult = EntityUtils.toString(
									httpResponse.getEntity(), "utf-8");
						} catch (Exception e) {
							Log.e("saas", e.getMessage());
							client.getConnectionManager().shutdown();
							b2.putBoolean("result", false);
							me.setData(b2);
							deliverHandler.sendMessage(me);
							return;
						}
						Gson gson = new Gson();
						try {
							httpNode = gson.fromJson(strResult,
									new TypeToken<HttpNode>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						b2.putBoolean("result", false);
					}
					client.getConnectionManager().shutdown();
					me.setData(b2);
					deliverHandler.sendMessage(me);

				}
			}).start();

	}
	
	/**
	 * Works like spHandler, but with flag "deliver" and request code RESULT_DELIVER_OTHER.
	 */
	private Handler deliverHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			if (mLoading != null) {
				mLoading.dismiss();
			}

			Bundle b = m.getData();
			TreeControl tc = new TreeControl();
			Intent intent = new Intent(ApplyDetailActivity.this,
					TreeActivity.class);
			intent.putExtra("flag", "deliver");
			intent.putExtra("applyUserId", oneApply.getUserId());
			intent.putExtra("applyId", applyId + "");
			b.putSerializable("node", tc.getTree(httpNode, null));
			intent.putExtra("bundle", b);
			intent.putExtra("replyContent",
					popupWindow.getEv_apply_popupwindows_replycontent()
							.getText().toString());
			startActivityForResult(intent, RESULT_DELIVER_OTHER);

		}
	};
	
	private Handler csHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			if (mLoading != null) {
				mLoading.dismiss();
			}

			Bundle b = m.getData();
			TreeControl tc = new TreeControl();

			Intent it = new Intent();
			b.putSerializable("node", tc.getTree(httpNode, null));
			it.putExtra("bundle", b);
			it.putExtra("applyId", applyId + "");
			it.putExtra("pageFlag", pageFlag);
			it.putExtra("msgFlag", msgFlag);
			it.setClass(ApplyDetailActivity.this, TreeActivity.class);

			if (m.arg1 == 1) {
				// 发件箱单独抄送
				it.putExtra("flag", "copy");
				startActivityForResult(it, RESULT_SELECT_COPY);
			} else {
				// 发件箱抄送
				it.putExtra("flag", "copy1");
				startActivityForResult(it, RESULT_SELECT_COPY);
			}

		}
	};
	
	/**
	 *获取选中的用户返回到页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dismissed for every result code, including a cancelled pick.
		if (mLoading != null) {
			mLoading.dismiss();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_APPPROVE:
				// 画面刷新
				// 审批成功
				// 刷新
				ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
				ll_activity_apply_detail_singlecopy.setVisibility(View.VISIBLE);
				if (timeShaftItemlist.size() > 0) {
					int num = timeShaftItemlist.size() - 1;
					timeShaftItemlist.get(num).setReplyContent(EmojiFilter.filterEmoji(popupWindow
							.getEv_apply_popupwindows_replycontent().getText().toString()));
					// State 2 marks the pending approver row as approved, matching
					// GiveAnOfficeTask with flag 2.
					timeShaftItemlist.get(num).setState(2);
					timeShaftItemlist.get(num).setTimeStr(dffomatnowdate.format(new Date()));
				}
				String nextId = data.getStringExtra("nextId");
				if (!TextUtils.isEmpty(nextId)) {
					TimeShaftItem timeShaftItem = new TimeShaftItem();
					timeShaftItem.setState(0);
					timeShaftItem.setType(2);

					// Name, photo and org name come from the local addresslist table. A missing
					// row leaves them null in the new item.
					Map<String, Object> findPersionInfoById = findPersionInfoById(
							Integer.parseInt(nextId), new String[] { "name",
									"photo", "orgname" });
					timeShaftItem.setDeleName((String) findPersionInfoById
							.get("name"));
					timeShaftItem.setPhotoPath((String) findPersionInfoById
							.get("photo"));
					timeShaftItem.setOrgName((String) findPersionInfoById
							.get("orgname"));
					timeShaftItemlist.add(timeShaftItem);
				}
				shaftTimeAdapter.notifyDataSetChanged();
				break;
			case RESULT_SELECT_COPY:
				String copyIds = data.getStringExtra("copyIds");
				String copyNames = data.getStringExtra("copyNames");
			    TimeShaftItem applying = null;
				int index = -1;
				if (timeShaftItemlist != null) {
					index = timeShaftItemlist.size() - 1;
				}
				// 暂时移除待审批项，抄送项插入后再放回末尾
				if(index > -1){
					// Only a pending (state 0) approver (type 2) row is moved, since the approve
					// and deliver branches below expect it to be the last item.
					int state = timeShaftItemlist.get(index).getState();
					int type = timeShaftItemlist.get(index).getType();
					if (state == 0 && type == 2) {
						applying = timeShaftItemlist.get(index);
						timeShaftItemlist.remove(index);
					}
				}
				if (!TextUtils.isEmpty(copyNames)) {
					
					SharedPreferences sharedPreferences = getSharedPreferences("entId", Context.MODE_PRIVATE);
					String userId = sharedPreferences.getString("userId", "-1");
					String userName = sharedPreferences.getString("userName", "-1");
					String photo = null;
					String orgname = null;
					// With the default "-1", no lookup is made and the new rows keep a null photo
					// and org name.
					if (!"-1".equals(userId)) {
						ArrayList<String> photoOrgname = findphotoOrgname(Integer.parseInt(userId));
						if (null != photoOrgname && photoOrgname.size() == 2) {
							photo = photoOrgname.get(0);
							orgname = photoOrgname.get(1);
						}
					}
					// One copy row per comma-separated name, each sent by the current user and
					// stamped with the current time. For example, "A,B" yields two rows.
					String[] split = copyNames.split(",");
					for (int i = 0; i < split.length; i++) {
						TimeShaftItem timeShaftItem = new TimeShaftItem();
						timeShaftItem.setTimeStr(dffomatnowdate.format(new Date()));
						timeShaftItem.setDeleName(userName);
						timeShaftItem.setReceiver(split[i]);
						timeShaftItem.setOrgName(orgname);
						timeShaftItem.setPhotoPath(photo);
						timeShaftItem.setType(1);
						timeShaftItemlist.add(timeShaftItem);
					}
					// Restores the pending approver removed above, so it stays the last item.
					if(null != applying){
						timeShaftItemlist.add(applying);
					}
					shaftTimeAdapter.notifyDataSetChanged();
				} else if (null != applying) {
					timeShaftItemlist.add(applying);
				}
				break;
			// 选择审批人页面回掉
			case RESULT_DELIVER_OTHER:
				// 画面刷新
				// 审批成功
				// 刷新
				ll_activity_apply_detail_giveanoffice.setVisibility(View.GONE);
				ll_activity_apply_detail_singlecopy.setVisibility(View.VISIBLE);
				String deliverId = data.getStringExtra("deliverId");
				if (!TextUtils.isEmpty(deliverId)) {
					TimeShaftItem shaftItem = new TimeShaftItem();
					shaftItem.setState(0);
					shaftItem.setType(2);
					
					Map<String, Object> findPersionInfoById = findPersionInfoById(Integer.parseInt(deliverId), new String[] { "name","photo", "orgname" });
					if (timeShaftItemlist.size() > 0) {
						int num = timeShaftItemlist.size() - 1;
						timeShaftItemlist.get(num).setReplyContent(EmojiFilter.filterEmoji(popupWindow.getEv_apply_popupwindows_replycontent().getText().toString()));
						// State 3 marks the current row as handed to another person, whose name
						// becomes the takeover name. That person is then appended as the new
						// pending approver.
						timeShaftItemlist.get(num).setState(3);
						timeShaftItemlist.get(num).setTakeovername((String) findPersionInfoById.get("name"));
						timeShaftItemlist.get(num).setTimeStr(dffomatnowdate.format(new Date()));
					}
					shaftItem.setDeleName((String) findPersionInfoById.get("name"));
					shaftItem.setPhotoPath((String) findPersionInfoById .get("photo"));
					shaftItem.setOrgName((String) findPersionInfoById .get("orgname"));
					timeShaftItemlist.add(shaftItem);
				}
				shaftTimeAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * 根据id获取审批人信息
	 * 
	 * @param id
	 * @param colunms
	 * @return
	 */
	private Map<String, Object> findPersionInfoById(Integer id,
			String[] colunms) {
		// Returns an empty map, never null, when no row matches or the query fails. If several
		// rows match, the last one wins.
		DBManager dynamicDb = DBManager.getInstance(getApplicationContext());
		dynamicDb.open();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Cursor persionCursor = dynamicDb.findById(
					"addresslist", "userId", id, colunms);
			persionCursor.moveToFirst();
			while (!persionCursor.isAfterLast()) {
				for (int i = 0; i < colunms.length; i++) {
					map.put(colunms[i], persionCursor.getString(persionCursor
							.getColumnIndex(colunms[i])));
				}
				persionCursor.moveToNext();
			}
			persionCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dynamicDb.close();
		}
		return map;
	}

	/**
	 * 根据id获取头像和部门
	 */
	private ArrayList<String> findphotoOrgname(Integer id) {
		// Holds the photo and then the org name for each matching row, so callers treat size() ==
		// 2 as exactly one match.
		ArrayList<String> photoOrgname = new ArrayList<String>();
		DBManager dynamicDb = DBManager
				.getInstance(getApplicationContext());
		dynamicDb.open();
		try {
			Cursor persionCursor = dynamicDb.findById(
					"addresslist", "userId", id, new String[] {
							"photo", "orgname" });
			persionCursor.moveToFirst();
			while (!persionCursor.isAfterLast()) {
				photoOrgname.add(persionCursor.getString(0));
				photoOrgname.add(persionCursor.getString(1));
				persionCursor.moveToNext();
			}
			persionCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dynamicDb.close();
		}
		return photoOrgname;
	}

	/**
	 * 查找本地数据库文件
	 * @param applyId
	 */
	private String findFilePathByApplyId(Integer applyId) {
		// Returns null when no row exists. If several rows exist for the apply, the last path read
		// wins.
		String path = null;
		DBManager dynamicDb = DBManager.getInstance(getApplicationContext());
		dynamicDb.open();
		try {
			Cursor persionCursor = dynamicDb.findById(
					"applyfilelist", "applyId", applyId, new String[] {
							"filepath" });
			persionCursor.moveToFirst();
			while (!persionCursor.isAfterLast()) {
				path = persionCursor.getString(0);
				persionCursor.moveToNext();
			}
			persionCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dynamicDb.close();
		}
		return path;
	}

	/**
	 * 向本地数据库插入文件
	 * @param applyId
	 */
	private long insertFilePath(Integer applyId,String filePath) {
		DBManager dynamicDb = DBManager.getInstance(getApplicationContext());
		dynamicDb.open();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("applyId", applyId);
		contentvalues.put("filepath", filePath);
		// Stays -1 when the insert throws.
		long id = -1;
		try {
			id = dynamicDb.insert("applyfilelist", null,
					contentvalues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dynamicDb.close();
		}
		return id;
	}
	/**
	 * 删除本地数据库
	 * @param applyId
	 */
	private long deleteFilePath(String applyId) {
		DBManager dynamicDb = DBManager.getInstance(getApplicationContext());
		dynamicDb.open();
		// Stays -1 when the delete throws, including for a non-numeric applyId.
		long res = -1;
		try {
			res = dynamicDb.delete("applyfilelist", "applyId",
					Integer.parseInt(applyId));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dynamicDb.close();
		}
		return res;
	}
}
