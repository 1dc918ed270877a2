/*
 * Shows share records in three tabs (shared to me, my shares, archived) as a paged pull-to-refresh
 * list, each page fetched by posting the tab key and page index and parsed from untyped Gson maps
 * into ShareInfo beans. onCreate sets up the title bar and reads the starting tab from the intent,
 * and AllRespone wires the list callbacks and tab clicks. A pull-down resets to page 1 and a
 * pull-up advances the page, and both start GetDateTaskFromRefresh. Its onPostExecute replaces or
 * extends mListItems according to the task's refresh flag. The UI callbacks and the task share
 * pageFlag, indexpage, toatalPage and mListItems, and forwarding results travel from a worker
 * thread to the receive handler.
 */
package com.pridelia.mb.share;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.Share_Adapter;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.bean.ShareInfo;
import com.pridelia.mb.bean.SharePic;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity {
	public static final String TAG=ShareActivity.class.getName();
	private Dialog mDialog;
	private Context context; // 上下文
	private Application application;
	private Share_Adapter adapter;
	/**
	 * Stays null until the first successful page arrives; a LOAD result replaces the reference,
	 * while an UPREFRESH result appends to it in place so the current adapter keeps showing the
	 * same list.
	 */
	private List<ShareInfo> mListItems=null;      //上拉下拉刷新所用的数据集合
	/**
	 * 1-based page number sent as pageIndex; pull-down and tab clicks set it back to 1, pull-up
	 * raises it, and a failed pull-up lowers it again.
	 */
	private int indexpage=1;                     
	/**
	 * Copied from the server's totalPage on each non-empty response; pull-up stops once indexpage
	 * would pass it.
	 */
	private int toatalPage=1;
	/**
	 * These flags are only compared with equals in onPostExecute, so their string values just need
	 * to differ from each other.
	 */
	public  static String UPREFRESH="UPREFRESH";
	public  static String DOWNREFRESH="DOWNREFRESH";
	public static String LOAD=" LOAD";
	private int pageFlag = 1;   // 1为分享给我的，2为我的分享，3为归档（默认为1）
	/**
	 * Tab index 0..2 that mirrors pageFlag 1..3; modifyColor reads it to find the tab whose
	 * highlight must be removed.
	 */
	private int select = 0;   // 标识选中哪一个
	private TextView loadSharToMe;   // 加载发给我的分享消息
	private TextView loadShareFromMe;   // 加载我的分享消息
	private TextView loadShareGuiDang;   // 归档消息
	private String approveUrl;   // 点赞url
	/**
	 * Message what for the forwarding reply handled by the receive handler.
	 */
	public static final int ZHUANFARECEIVE=1001;
	/**
	 * Used as both the request code and the expected result code of the forwarding flow in
	 * onActivityResult.
	 */
	public static final int ZHUANFARESULT=2;
	/**
	 * Used as both the request code and the expected result code when returning from
	 * WriteShareActivity.
	 */
	public static final int WRITESHARE=6;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_main);
		SysApplication.getInstance().addActivity(this);
		
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_activity_share_main_common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
		commonTitleBarView.getLeftTextView().setText(R.string.share);
		commonTitleBarView.getRightTextView().setText(R.string.share_createshare);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		Drawable drawable= getResources().getDrawable(R.drawable.iconfont_jiahao32);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		commonTitleBarView.getRightTextView().setCompoundDrawables(drawable, null, null, null);	
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {// 返回响应回退键
					@Override
					public void onClick(View v) {
						finish();
						backAnim();
					}
				});
		commonTitleBarView.getRightTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//创建写分享消息记录
				Intent intent = new Intent(context, WriteShareActivity.class);
				intent.putExtra("from", true);
				// The result comes back in onActivityResult under WRITESHARE, where a sent share
				// switches the list to the "my shares" tab.
				startActivityForResult(intent, WRITESHARE);
				intoAnim();
			}
		});		
		 // 加载圈进度框
		mDialog = LoadingDialog.createLoadingDialog(this, "正在加载...");
		// 默认加载发给我的分享
		pageFlag = getIntent().getIntExtra("pageFlag",1);
		// The listeners above read context only when clicked, which happens after this assignment.
		context=this;
		application=getApplication();
		findAllViewById(); // 关联布局文件
		// Must follow findAllViewById, since it attaches click listeners to the tab views that
		// method looks up; the switch below needs them too.
		AllRespone();    // 刷新以及控件点击事件
		//修改标志
		switch(pageFlag){
		// Highlights the tab matching the incoming pageFlag; any other value leaves every tab
		// unhighlighted while select stays 0 and the request falls back to "shareme".
		case 1:select=0;loadSharToMe.setBackgroundResource(R.drawable.shape2);break;
		case 2:select=1;loadShareFromMe.setBackgroundResource(R.drawable.shape2);break;
		case 3:select=2;loadShareGuiDang.setBackgroundResource(R.drawable.shape2);break;
		default:break;
		}
	}
	
	/**
	 * 恢复当前选中项的背景
	 */
	private void modifyColor(){
		// Must run before select is changed, because it uses the old value to decide which tab's
		// background to reset.
		switch(select){
		case 0:loadSharToMe.setBackgroundResource(R.drawable.shape1);break;
		case 1:loadShareFromMe.setBackgroundResource(R.drawable.shape1);break;
		case 2:loadShareGuiDang.setBackgroundResource(R.drawable.shape1);break;
		default:break;
		}
	}
	/**
	 * 响应所有所需的响应（上拉下拉刷新，tab点击加载文件以及注册信息数据）
	 */
	private void AllRespone(){
		
		   //自定义控件响应操作
		   mPullListView = (PullToRefreshListView)findViewById(R.id.share_refresh);
		   mPullListView.setPullLoadEnabled(false);
		   mPullListView.setScrollLoadEnabled(true);
		   mListView=mPullListView.getRefreshableView();
		   mListView.setDivider(getResources().getDrawable(R.drawable.itembg));
		   mListView.setDividerHeight(15);
		   mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-down starts paging over: more data is allowed again and the next
					// request asks for page 1.
					hasMoreData=true;
					mPullListView.setHasData(true);
					indexpage=1;
					//判断网络问题
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(ShareActivity.this,"网络不可用", Toast.LENGTH_SHORT).show();
						//刷新完成后清除操作
						mPullListView.onPullDownRefreshComplete();
						//加载框消失
						mDialog.dismiss();
						// Without a network the refresh animation and loading dialog are closed
						// and no request is sent.
						return;
					}
					// Runs with LOAD rather than DOWNREFRESH, so onPostExecute replaces mListItems
					// with the fresh page instead of clearing and refilling it.
					new ShareActivity.GetDateTaskFromRefresh(LOAD,getBaseContext()).execute(Constant.getShareUrl);
				}
			
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					//判断网络问题
					if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(ShareActivity.this,"网络不可用", Toast.LENGTH_SHORT).show();
						return;
					}
					// The page is advanced before the bound check; with toatalPage 3 and indexpage
					// 3 it becomes 4, 4 > 3, and more data is switched off without a request.
					indexpage++;
					//超过总页数则不再加载
					if(indexpage>toatalPage){
						hasMoreData=false;
						mPullListView.setHasMoreData(hasMoreData);
						return;
					}
					// UPREFRESH tells onPostExecute to append the page, or to undo this increment
					// if the task returns null.
					new ShareActivity.GetDateTaskFromRefresh(UPREFRESH,context).execute(Constant.getShareUrl);
				}
			});
		   //设置刷新时间
		   setLastUpdateTime();
		   // Requests the first load as soon as the list is set up, before any tab is tapped.
		   mPullListView.doPullRefreshing(true, 500);
		   	//发给我的分享消息
			loadSharToMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modifyColor();    // 恢复原选中项背景
					select=0;
					loadSharToMe.setBackgroundResource(R.drawable.shape2);
					pageFlag = 1;
					// Each tab click resets to page 1 and asks for a refresh so the list is
					// reloaded under the new pageFlag.
					indexpage=1;
					mPullListView.doPullRefreshing(true, 500);
				}
			});
			//我的分享消息
			loadShareFromMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modifyColor();    // 恢复原选中项背景
					select = 1;
					loadShareFromMe.setBackgroundResource(R.drawable.shape2);
					pageFlag = 2;
					indexpage=1;
					mPullListView.doPullRefreshing(true, 500);
				}
			});
			//归档的分享消息
			loadShareGuiDang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modifyColor();    // 恢复原选中项背景
					select = 2;
					loadShareGuiDang.setBackgroundResource(R.drawable.shape2);
					pageFlag = 3;
					indexpage=1;
					mPullListView.doPullRefreshing(true, 500);
				}
			});
		   mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Opens the detail screen with the current tab and the tapped record's id;
				// position is used directly as an index into mListItems.
				Intent intent=new Intent(context,ReplyDetailInfoActivity.class);
				intent.putExtra("pageFlag", pageFlag);
				intent.putExtra("shareId", mListItems.get(position).getShareId());
				context.startActivity(intent);
				intoAnim();
			}
		});
	}
	
	 /**
     * 关联布局文件
     * 
     */
    private void findAllViewById() {
    	loadShareFromMe=(TextView)findViewById(R.id.sharefromme);
    	loadSharToMe=(TextView)findViewById(R.id.sharetome);
    	loadShareGuiDang=(TextView)findViewById(R.id.shareguidang);
    }
    
    // 解析数据
 	private List<ShareInfo> AnalySharInfoFromList(ArrayList<Map<String, ?>> list) {
 		// Gson parses JSON numbers in untyped maps as Double, hence each cast to Double followed
 		// by intValue; id, approveCounts, gdstate, replyCounts and userId must be present as
 		// numbers, while fileList and picsList may be missing.
 		List<ShareInfo> result = new ArrayList<ShareInfo>();
 		int length = list.size();
 		for (int i = 0; i < length; i++) {
 			Map<String, ?> map = list.get(i);
 			ShareInfo shareInfo = new ShareInfo();
 			//分享id
 			shareInfo.setShareId(((Double) map.get("id")).intValue());
 			// 分享时间
 			shareInfo.setCrateTime((String) map.get("createtime"));
 			// 点赞人数
 			shareInfo.setApproveCounts(((Double) map.get("approveCounts")).intValue());
 			// The praise flag is derived from the count alone: approveCounts 3 gives true, 0 gives
 			// false.
 			if(shareInfo.getApproveCounts()>0){
				shareInfo.setPraise(true);
			} else {
				shareInfo.setPraise(false);
			}
 			// 传阅姓名
 			shareInfo.setCopyusernames((String) map.get("copyusernames"));
 			// 传阅名单id
 			shareInfo.setCopyuserIds((String) map.get("copyuserIds"));
 			// 文件信息列表
 			ArrayList<Map<String, ?>> fileListTmp = (ArrayList<Map<String, ?>>) map
 					.get("fileList");
 			// A missing fileList leaves the bean's file list unset rather than empty.
 			if (fileListTmp != null) {
 				ArrayList<ShareFile> fileList = new ArrayList<ShareFile>();
 				for (int j = 0; j < fileListTmp.size(); j++) {
 					Map<String, ?> fileMapTmp = fileListTmp.get(j);
 					ShareFile shareFile = new ShareFile();
 					shareFile.setFileName((String) fileMapTmp.get("fileName"));
 					shareFile.setId(((Double) fileMapTmp.get("id")).intValue());
 					shareFile.setShareId(((Double) fileMapTmp.get("shareid")).intValue());
 					shareFile.setFilePath((String) fileMapTmp.get("filePath"));
 					fileList.add(shareFile);
 				}
 				shareInfo.setFileList(fileList);
 			}
 			// 分享状态
 			shareInfo.setGdstate(((Double) map.get("gdstate")).intValue());
 			// 发表人姓名
 			shareInfo.setName((String) map.get("name"));
 			// 发表人头像
 			shareInfo.setPhoto((String) map.get("photo"));
 			// 图片信息列表
 			ArrayList<Map<String, ?>> picListTmp = (ArrayList<Map<String, ?>>) map
 					.get("picsList");
 			// Same rule as fileList: an absent picsList leaves the pictures unset.
 			if (picListTmp != null) {
 				ArrayList<SharePic> picList = new ArrayList<SharePic>();
 				for (int j = 0; j < picListTmp.size(); j++) {
 					SharePic sharePic = new SharePic();
 					Map<String, ?> picMapTmp = picListTmp.get(j);
 					sharePic.setId(((Double) picMapTmp.get("id")).intValue());
 					sharePic.setPicName((String) picMapTmp.get("picName"));
 					sharePic.setPicPath((String) picMapTmp.get("picPath"));
 					picList.add(sharePic);
 				}
 				shareInfo.setPics(picList);
 			}
 			// 回复数量
 			shareInfo.setReplyCounts(((Double) map.get("replyCounts")).intValue());
 			// 分享内容
 			shareInfo.setShareContent((String) map.get("shareContent"));
 			// 用户id
 			shareInfo.setUserId(((Double) map.get("userId")).intValue());
 			result.add(shareInfo);
 		}
 		return result;
 	}

 	/**
	 * 处理网络请求异常的提示
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData(); // 获取消息

			mDialog.dismiss();
			mPullListView.onPullDownRefreshComplete();
			boolean isNetError = bundle.getBoolean("NetError"); // 获取数据
			if (isNetError) {
				Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT)
				.show();
			} else { // 没有网络连接错误
				boolean isTimeout = bundle.getBoolean("timeout");
				if (isTimeout) { // 网路超时
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
							Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle.getBoolean("otherException");
					if (otherException) { // 其他异常
						Toast.makeText(getApplicationContext(), "连接失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
    
	/**
 	 * 点击返回按钮执行事件
 	 */
 	@Override
 	public void onBackPressed() {
 		// finish is called before super.onBackPressed, and backAnim then plays the exit
 		// transition.
 		finish();
 		super.onBackPressed();
 		backAnim();
 	}

 	/**
     *  异步任务处理网络请求数据
     */
     class GetDateTaskFromRefresh extends AsyncTask<String, Void, Map<String, String>>{
         String refreshFlag="";
         Context context;
         
         
         public GetDateTaskFromRefresh(String refreshFlag,Context context) {
         	this.refreshFlag=refreshFlag;
         	this.context=context;
         }

         /**
          * ps:主要执行耗时工作
          */
         @Override
         protected Map<String, String> doInBackground(String... params) {
         	Log.i(TAG, "AsyncTask");
             // 没有请求地址则直接返回null，否则按分页请求数据
             if (params.length == 0) {
                 // A null result is treated by onPostExecute as a failed request.
                 return null;
             } else {
                Map<String, String> requstmap = new HashMap<String, String>();
         		//分享标识
         	
         		String pageFlagStr;
         		// Maps the tab number to the server's key; any value outside 1..3 falls back to
         		// "shareme".
         		switch (pageFlag) {
         		case 1:
         			pageFlagStr = "shareme";
         			break;
         		case 2:
         			pageFlagStr = "myshare";
         			break;
         		case 3:
         			pageFlagStr = "guidang";
         			break;
         		default:
         			pageFlagStr = "shareme";
         			break;
         		}
 //pageFlag   "shareme":发给我的分享，myshare：我发起的分享，guidang：归档
         		requstmap.put("pageFlag", pageFlagStr);
         		//分页
         		requstmap.put("pageIndex", "" + indexpage);
         		MyPost post = new MyPost();
         		//获取数据
         		String jsonStr = post.doPost(params[0], requstmap, context);
         		Log.i(TAG, "返回信息="+jsonStr);
         		Map<String, String> backInfoJosn = new HashMap<String, String>();
         		Gson gson = new Gson();
         		// Despite the declared String values, the map holds whatever Gson parsed: Double
         		// for numbers, Boolean for result and nested maps for object; a null or empty
         		// reply parses to null and takes the failure path.
         		backInfoJosn = gson.fromJson(jsonStr,new TypeToken<Map<String, ?>>() {}.getType());
              	return backInfoJosn;
             }
         }
         
         /**
          * ps:此处执行範圍為UI線程
          * ps:获取doInBackground的返回值
          */
         @SuppressWarnings("unchecked")
 		@Override
         protected void onPostExecute(Map backInfo) {
             super.onPostExecute(backInfo);
             // The loading dialog is closed on every outcome before the result is examined.
             mDialog.dismiss();
             //判断后台是否返回数据及service层的异常情况
             if(backInfo==null){
             	//上拉加载时保留原有数据
             	if(UPREFRESH.equals(refreshFlag)){
             		// Rolls back the page advanced by the pull-up so the next pull-up asks for it
             		// again, e.g. 3 goes back to 2.
             		indexpage--;
             		mPullListView.onPullUpRefreshComplete();
             		return;
             	}
             	//设置空数据
             	mListItems=new ArrayList<ShareInfo>();
         		// On any other failure the list is replaced by an empty one so stale records are
         		// not shown.
         		adapter=new Share_Adapter(mListItems, ShareActivity.this,application, pageFlag, ShareActivity.this);		
         		mListView.setAdapter(adapter);
         		mPullListView.setHasData(false);
                 //刷新完成后清除操作
                 mPullListView.onPullDownRefreshComplete();
                 mPullListView.onPullUpRefreshComplete();
               
             }else{
             	// The reply must contain a boolean result; the false case only stops here for
             	// DOWNREFRESH, while LOAD and UPREFRESH continue to read the object payload.
             	boolean result = (Boolean) backInfo.get("result");
             	//判断返回数据是否正确
             	if(result==false&&refreshFlag.equals(DOWNREFRESH)){
             		//没有数据则结束停止加载
             		mPullListView.setHasData(false);
             		 //刷新完成后清除操作
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
             	}else{
             		// object carries the paging data: total, totalPage and the list of records.
             		Map<String, ?> data =(Map<String, ?>) backInfo.get("object");
             		//为空的时候做处理
             		if(data==null){
             			//上拉加载时不做处理
             			if(UPREFRESH.equals(refreshFlag)){
             				// A pull-up with no payload keeps the records already shown.
             				mPullListView.onPullUpRefreshComplete();
             				return;
             			}
             			//当刷新后数据列表全部移除的时候，防止刷新后繁殖产生多条重复数据
             			if(mListItems!=null&&mListItems.size()>0){
             				// Existing items are cleared and the old adapter notified before a new
             				// empty list and adapter replace them.
             				mListItems.clear();
             		 		//更新适配器
                     		adapter.notifyDataSetChanged();
             			}
             			//设置空数据
                     	mListItems=new ArrayList<ShareInfo>();
                 		adapter=new Share_Adapter(mListItems, ShareActivity.this,application, pageFlag, ShareActivity.this);		
                 		mListView.setAdapter(adapter);
                 		mPullListView.setHasData(false);
                         //刷新完成后清除操作
                         mPullListView.onPullDownRefreshComplete();
                         mPullListView.onPullUpRefreshComplete();
                         // hasMoreData was set true by the pull-down, so paging stays possible
                         // after an empty payload.
                         mPullListView.setHasMoreData(hasMoreData);
                         setLastUpdateTime();
             			return;
             		}
             		//数据总条数0表示没有数据
             		Integer total=((Double)data.get("total")).intValue();
             		// total 0 means the tab has no records, so an empty adapter is shown and the
             		// data flag is cleared.
             		if(total==0){
             			//设置空数据
                     	mListItems=new ArrayList<ShareInfo>();
                 		adapter=new Share_Adapter(mListItems, ShareActivity.this,application, pageFlag, ShareActivity.this);		
                 		mListView.setAdapter(adapter);
                 		mPullListView.setHasData(false);
                         //刷新完成后清除操作
                         mPullListView.onPullDownRefreshComplete();
                         mPullListView.onPullUpRefreshComplete();
                 		return;
             		}else{
             			//返回总也数
             			toatalPage=((Double)data.get("totalPage")).intValue();
             			//获取到数据集合
             			ArrayList<Map<String, ?>> list = (ArrayList<Map<String, ?>>) data.get("list");
             			//将数据进行Bean封装
             			ArrayList<ShareInfo> newData = (ArrayList<ShareInfo>) AnalySharInfoFromList(list);
             			//刷新将新加载的数据添加到原有的数据集合中
             			if(refreshFlag.equals(UPREFRESH)){
             				//将新加载数据添加到mListItems中
             				mListItems.addAll(newData);
             				//更新数据适配器,刷新Listview
             				adapter.notifyDataSetChanged();
             			}else if(refreshFlag.equals(DOWNREFRESH)){
             				//下拉刷新时，将mListItem中所有原有的数据替换成新加载的数据
             				//当不为空的时候，即以前有数据的情况清除以前的数据
             				if(mListItems!=null){
             					//清楚以前数据
             					mListItems.clear();
             					//添加新加载的数据
             					mListItems.addAll(newData);
             					//重新设置适配器
             					adapter=new Share_Adapter(mListItems, ShareActivity.this,application, pageFlag,  ShareActivity.this);		
             					//重新给Listview设置listItem
             					mListView.setAdapter(adapter);
             				}
             		         // For DOWNREFRESH an empty result returns here, before the completion
             		         // calls below run.
             		         if(mListItems==null||mListItems.size()==0){
             		        	 return;
             		         }
             			}else if(refreshFlag.equals(LOAD)){
             				// LOAD keeps the parsed list itself, so later UPREFRESH pages are
             				// appended to it; e.g. a first page of 10 and a second of 10 leave 20
             				// items in one adapter.
             				mListItems=newData;
             				if(mListItems==null||mListItems.size()==0){
             					// An empty first page clears the data flag and returns before the
             					// adapter is replaced.
             					mPullListView.setHasData(false);
             					return;
             				}
             				//重新设置适配器
 							adapter=new Share_Adapter(mListItems, ShareActivity.this,application, pageFlag, ShareActivity.this);		
             				//重新给Listview设置listItem
             				mListView.setAdapter(adapter);
             			}
             			//清除上拉下拉动作
             			mPullListView.onPullDownRefreshComplete();
             			// Ends both refresh animations for every mode that reaches here and
             			// records the refresh time.
             			mPullListView.onPullUpRefreshComplete();
             			mPullListView.setHasMoreData(hasMoreData);
             			setLastUpdateTime();
             		}
             	}
             }  
         }
     }
 	
 	   @Override
 	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	        Log.i(TAG, "requestCode="+requestCode+"resultCode="+resultCode);
 			// A forward is sent only when both codes equal ZHUANFARESULT and the result extra is
 			// true; the reply intent must carry the ids list.
 			if (requestCode==ZHUANFARESULT&&resultCode==ZHUANFARESULT&&data.getBooleanExtra("result", false)) {
 				// The dialog stays up until the receive handler dismisses it.
 				mDialog.show();
 				ArrayList<String> ids = data.getStringArrayListExtra("ids");
 				//选择分享转发的分享ID
 				 final int shareId = data.getIntExtra("shareId", -1);
 				 String tempS="";
 				 // Joins the chosen user ids, each followed by a comma: ["7","9"] becomes "7,9,".
 				 for(int i=0;i<ids.size();i++){
 					 Log.i(TAG, "ShareActivity获取到的用户IDs="+ids.get(i));
 					 tempS+=ids.get(i)+",";
 				 }
 				 final String temcopyUserIds=tempS;
 				 Log.i(TAG, "选择分享转发的分享ID="+shareId);
 				 // The POST runs off the main thread, and its reply is handed to the receive
 				 // handler, which runs on the thread that created it with the activity.
 				 new Thread(new Runnable() {
 						@Override
 						public void run() {
 							MyPost post = new MyPost();
 							Map<String, String> params = new HashMap<String, String>();
 							params.put("shareId", shareId+"");
 					        params.put("copyUserIds",temcopyUserIds);
 					        Log.i(TAG, "转发shareID="+shareId);
 					        Log.i(TAG, "转发shareID="+temcopyUserIds);
 							String jsonStr = post.doPost(Constant.zhuanfaUrl, params,context);
 							Message msg = Message.obtain();
 							msg.what = ZHUANFARECEIVE;
 							// arg1 carries the share id so the handler can find the matching
 							// record.
 							msg.arg1 = shareId;
 							Bundle b = new Bundle();
 							b.putCharSequence("jsonStr", jsonStr);
 							b.putString("copyUserIds", temcopyUserIds);
 							msg.obj=b;
 							receive.sendMessage(msg);
 						}
 					}).start();
 			}
 			// After a share is written the screen switches to the "my shares" tab and reloads it
 			// if the network is available.
 			if (requestCode==WRITESHARE&&resultCode==WRITESHARE) {
				boolean flag = data.getBooleanExtra("sendShare", false);
				if (flag) {
					pageFlag = 2;
					if(NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						mPullListView.doPullRefreshing(true, 500);
						
					} else {
						Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
					}
					// All three tabs are reset first because the previous selection may be any of
					// them; the switch then highlights tab 2 and sets select to 1.
					loadSharToMe.setBackgroundResource(R.drawable.shape1);
					loadShareFromMe.setBackgroundResource(R.drawable.shape1);
					loadShareGuiDang.setBackgroundResource(R.drawable.shape1);
					switch(pageFlag){
					case 1:select=0;loadSharToMe.setBackgroundResource(R.drawable.shape2);break;
					case 2:select=1;loadShareFromMe.setBackgroundResource(R.drawable.shape2);break;
					case 3:select=2;loadShareGuiDang.setBackgroundResource(R.drawable.shape2);break;
					default:break;
					}
				}
 			}
 	    }
 		/**
 		 * Handles the forwarding reply on the thread that created this handler: parses the JSON,
 		 * then updates the matching record and reports success or failure.
 		 */
 		private Handler receive = new Handler() {
 			@Override
 			public void handleMessage(Message msg) {
 				mDialog.dismiss();
 				Gson gson = new Gson();
 				String jsonStr = ((Bundle)(msg.obj)).getString("jsonStr");
 				String copyUserIds = ((Bundle)(msg.obj)).getString("copyUserIds");
 				//选择转发的分享ID
 				int shareId = msg.arg1;
 				Map<String, ?> backInfoJosn = gson.fromJson(jsonStr,
 						new TypeToken<Map<String, ?>>() {
 						}.getType());
 				switch (msg.what) {
 				case ZHUANFARECEIVE:
 					// A reply that does not parse counts as a failure.
 					boolean result = backInfoJosn!=null&&(Boolean) backInfoJosn.get("result");
 					if(result){
 							//给转发消息列表添加信息
 						 if (mListItems!=null) {
							
 								  for(int i=0;i<mListItems.size();i++){
 									   ShareInfo share=mListItems.get(i);
 									   // Only the first record with the forwarded share id is
 									   // updated, e.g. "3" plus "," plus "7,9," gives "3,7,9,".
 									   if(share.getShareId()==shareId){
												share.setCopyuserIds(share.getCopyuserIds()+","+copyUserIds);
												break;
 									   }
 								   }
 								   
								}
					             // The success toast is shown even when the list is null or holds
					             // no matching record.
					             Toast.makeText(context, "转发成功", Toast.LENGTH_LONG).show();
					             break;
 					}else{
		                Toast.makeText(context,"转发失败", Toast.LENGTH_LONG).show();
 					}
 					break;
 				default:
 					break;
 				}
 			}
 		};
 		
}
