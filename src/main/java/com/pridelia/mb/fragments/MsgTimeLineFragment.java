/*
 * Shows the message-centre timeline: a pull-to-refresh list of MsgDetailInfo items fetched from
 * the server page by page, with a cached copy used when the device is offline. GetMsgListAsyncTask
 * fills the shared allItems list that backs TimeLineFragmentAdapter, and its flag ("refresh",
 * "append" or "load") decides whether that list is replaced or extended. Tapping an item marks it
 * read and turns its app link into an Intent, which GetCompanyAndUserAccessTask starts only after
 * checking installed-app and permission data. Long-pressing deletes an item through
 * DeleteSetReadMsgTask. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroyView, flashes a praise counter; onCreate must run first because it builds the list,
 * Gson, cache manager and request that the view code uses.
 */
package com.pridelia.mb.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.activity.AccessResultActivity;
import com.pridelia.mb.activity.ApplyDetailActivity;
import com.pridelia.mb.activity.AttendanceStatisticActivity;
import com.pridelia.mb.activity.SignInActivity;
import com.pridelia.mb.adapter.TimeLineFragmentAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.approve.ApplyNewEditActivity;
import com.pridelia.mb.approve.MyWorkActivity;
import com.pridelia.mb.attendance.AddJournalActivity;
import com.pridelia.mb.attendance.JournalDetailActivity;
import com.pridelia.mb.attendance.JournalListActivity;
import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.bean.DeleteMsgGetBean;
import com.pridelia.mb.bean.EntAppId;
import com.pridelia.mb.bean.GetCompanyAndUserAccess;
import com.pridelia.mb.bean.GetMsgSend;
import com.pridelia.mb.bean.msg.MsgDetailInfo;
import com.pridelia.mb.bean.msg.Msgs;
import com.pridelia.mb.bean.send.DeleteMsgBeanSend;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.contacts.ContactorActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.main.Welcome;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.repair.MyProblemActivity;
import com.pridelia.mb.repair.QuestionDetailActivity;
import com.pridelia.mb.repair.RepairMain;
import com.pridelia.mb.repair.WorkerDetailActivity;
import com.pridelia.mb.share.ReplyDetailInfoActivity;
import com.pridelia.mb.share.ShareActivity;
import com.pridelia.mb.share.WriteShareActivity;
import com.pridelia.mb.utils.CacheManager;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.UIHelper;
import com.google.gson.Gson;
import com.saas.mainpage.R;

import java.util.ArrayList;

/**
 * 消息中心的时间轴Fragment
 */
public class MsgTimeLineFragment extends BaseFragment {

	//定义广播动作，tag
	public static final String BROADCAST="com.pridelia.mb.fragments.MsgTimeLineFragment.praise";
	public static String TAG=MsgTimeLineFragment.class.getName();

	// 数据
	private Integer pageIndex=0;
	private Integer totalPage = 0;
	/**
	 * Created in onCreate; GetCompanyAndUserAccessTask re-creates it if it is still null when that
	 * task runs.
	 */
	private Gson gson = null;
	/**
	 * Container that is shown when allItems has entries and hidden alongside the list when the
	 * no-data text is shown.
	 */
	FrameLayout fl_msgtimelinefragment_data;
	private TextView tv_msgtimelinefragment_nodata;
	/**
	 * The item most recently tapped, read by the click handler while it parses the app link.
	 */
	MsgDetailInfo oneItem=null;
	/**
	 * Request object reused by every pull-down refresh; only its page index is set here, and it is
	 * always reset to 1 before sending.
	 */
	GetMsgSend send ;
	private TimeLineFragmentAdapter timeLineFragmentAdapter;
	/**
	 * The single list instance handed to the adapter, so every change to it must be followed by
	 * notifyDataSetChanged. Click and delete code use adapter positions directly as indexes into
	 * it.
	 */
	private ArrayList<MsgDetailInfo> allItems;
	/**
	 * Overlay label that briefly shows the praise change sent by the broadcast.
	 */
	TextView tv_msgtimelinefragment_dianzan ;
	Animation animation;
	
	
	//建立广播Receiver，调用动画，并设置延时
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "praise" extra with a default of 0: 1 shows "+1", -1 shows "-1", and a
			// missing extra or any other value shows "0".
			if(intent.getIntExtra("praise", 0)==1){
				tv_msgtimelinefragment_dianzan.setText("+1");
			}else if(intent.getIntExtra("praise", 0)==-1){
				tv_msgtimelinefragment_dianzan.setText("-1");
			}else{
				tv_msgtimelinefragment_dianzan.setText("0");
			}
			tv_msgtimelinefragment_dianzan.setVisibility(View.VISIBLE);
			tv_msgtimelinefragment_dianzan.startAnimation(animation);
			// The new Handler is created on the main thread, where onReceive runs, and hides and
			// clears the label 1500 ms later so the counter only flashes. Each broadcast posts its
			// own hide, so an earlier hide can cut a later flash short.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					tv_msgtimelinefragment_dianzan.setVisibility(View.GONE);
					tv_msgtimelinefragment_dianzan.setText("");
				}
			}, 1500);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson=new Gson();
		// The cache manager reports cache errors through this fragment's handler. The handler is a
		// field initializer, so it already exists when onCreate runs.
		cacheManager = new CacheManager(getActivity(),handler);
		
		allItems = new ArrayList<MsgDetailInfo>();
		// Loaded once here and replayed on every praise broadcast.
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pariseanim);
		send = new GetMsgSend();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.timelinefragment, null);
		
		IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction(BROADCAST);             //添加动态广播的Action
        // Registered each time the view is created. onDestroyView unregisters it, so creation and
        // destruction of the view must stay paired.
        getActivity().registerReceiver(receiver, dynamic_filter);
		
		fl_msgtimelinefragment_data = (FrameLayout) view.findViewById(R.id.fl_msgtimelinefragment_data);
        tv_msgtimelinefragment_nodata = (TextView) view.findViewById(R.id.tv_msgtimelinefragment_nodata);
        mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.ptrlv_msgtimelinefragment_msgs);
        
        tv_msgtimelinefragment_dianzan = (TextView) view.findViewById(R.id.tv_msgtimelinefragment_dianzan);

		// 设置pulltoreflush事件，上拉和下拉的事件处理
		mListView = mPullListView.getRefreshableView();
        // The adapter receives the same allItems object, not a copy, which is why later code only
        // mutates allItems and then notifies the adapter.
        timeLineFragmentAdapter = new TimeLineFragmentAdapter(getActivity(),allItems,mListView);
        mListView.setDivider(getResources().getDrawable(R.drawable.itembg));
        mListView.setDividerHeight(15);
        // The pull-up drag is turned off; further pages come from scroll loading at the bottom of
        // the list instead.
        mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
        mListView.setAdapter(timeLineFragmentAdapter);
        
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// Re-enables loading at the bottom after an earlier append reached the
						// last page and set hasMoreData to false.
						hasMoreData=true;
						mPullListView.setHasData(hasMoreData);

						// 刷新数据
						pageIndex = 1;
						totalPage = 0;
						// A refresh always restarts at page 1 and reuses the shared send object,
						// so the next append continues from page 2.
						send.setPageIndex(pageIndex);
						new GetMsgListAsyncTask("refresh").execute(send);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page index is advanced before the request. If the append fails with
						// an exception, GetMsgListAsyncTask decrements it again, so pageIndex 2
						// becomes 3 and then returns to 2, and the same page is retried next time.
						pageIndex++;
						// 加载下页数据
						GetMsgSend send = new GetMsgSend();
						// A fresh request carrying only the new page index is built for each
						// append.
						send.setPageIndex(pageIndex);
						new GetMsgListAsyncTask("append").execute(send);
					}
				});
		setLastUpdateTime();
		// Starts the first load by running the pull-down refresh path, so the list fills without a
		// user gesture.
		mPullListView.doPullRefreshing(true, 500);
		
		// Returning true consumes the long press so the item click does not also fire. The network
		// and session failure paths return false.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				if(!NetWorkUtils.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(),
							"连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				// 进行登录会话判断
				SharedPreferences sharedPre = getActivity()
						.getSharedPreferences("cookie",
								Context.MODE_PRIVATE);
				// An empty JSESSIONID in the "cookie" preferences is treated as logged out. The
				// user is sent to Welcome and the host activity is finished.
				String jSessionId = sharedPre.getString("JSESSIONID",
						"");
				
				if (TextUtils.isEmpty(jSessionId)) {
					Intent logonIntent = new Intent(getActivity(),
							Welcome.class);
					getActivity().startActivity(logonIntent);
					getActivity().finish();
					return false;
				}
				if(allItems.get(position)==null){
					CommUtils.showToast("获取数据失败！");
				}else{
				// Captured as a final local so the dialog's delete callback sends the id of the
				// item that was pressed.
				final String msgId = allItems.get(position).getMsgId();
				final CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				builder.setTitle("提示");
				builder.setMessage("确定要删除该条消息？");
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("删除",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DeleteMsgBeanSend deleteMsgBeanSend = new DeleteMsgBeanSend();
								deleteMsgBeanSend.setMsgId(msgId);
								// The "delete" flag makes the task toast the result and, on
								// success, remove this position from allItems.
								new DeleteSetReadMsgTask("delete",position,"https://saas.example/saas/moble/deleteOneMsg.action").execute(deleteMsgBeanSend);
								
							}
						});
				builder.create().show();
				}
				return true;
			}
		});
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(!NetWorkUtils.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(),
							"连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
					return ;
				}
				// 进行登录会话判断
				SharedPreferences sharedPre = getActivity()
						.getSharedPreferences("cookie",
								Context.MODE_PRIVATE);
				String jSessionId = sharedPre.getString("JSESSIONID",
						"");
				if (TextUtils.isEmpty(jSessionId)) {
					Intent logonIntent = new Intent(getActivity(),
							Welcome.class);
					getActivity().startActivity(logonIntent);
					getActivity().finish();
				} else {
					Log.i(TAG, "进入点击事件");
					// The position from the list view is used directly as the allItems index.
					oneItem = allItems.get(position);
					if(oneItem==null){
						CommUtils.showToast("获取数据失败！");
					}else{
						// sysMsgRead "1" marks an unread message. It is reported as read with the
						// "read" flag, which shows no toast. It is also set to "2" locally and
						// restyled through updateSignItem at once, without waiting for the server
						// reply.
						if("1".equals(allItems.get(position).getSysMsgRead())){
							DeleteMsgBeanSend deleteMsgBeanSend = new DeleteMsgBeanSend();
							deleteMsgBeanSend.setMsgId(allItems.get(position).getMsgId());
							new DeleteSetReadMsgTask("read",position,"https://saas.example/saas/moble/updateOneMsg.action").execute(deleteMsgBeanSend);
							allItems.get(position).setSysMsgRead("2");
							timeLineFragmentAdapter.updateSignItem(allItems.get(position).getMsgId());
						}
						
					
					
					String msgId = oneItem.getMsgId();
					String msgcontent=oneItem.getContent();
					String msgLink = oneItem.getAppLink();
					String isshowLink=oneItem.getShowLink();
					Log.i(TAG, "msgLink="+msgLink);
					Log.i(TAG, "isshowLink="+isshowLink);
					// A message without a link only gets marked read. Links are followed only when
					// showLink is "y".
					if(msgLink==null || "".equals(msgLink)){
						return;
					}else if(isshowLink.equals("y")){
					// The app name is the text before the first "/". For example,
					// "approve/detail?page=wdsp&id=42" gives "approve".
					int index=msgLink.indexOf("/");
					String app=msgLink.substring(0, index);
					Log.i(TAG, "app="+app);
					if ("approve".equals(app)) {
						int index1=msgLink.indexOf("=");
						int index2=msgLink.lastIndexOf("=");
						int index3=msgLink.indexOf("&");
						// The page is the value between the first "=" and the first "&", and the
						// id is what follows the last "=". Tracing
						// "approve/detail?page=wdsp&id=42" gives appPage "wdsp" and Id "42".
						String appPage=msgLink.substring(index1+1, index3);
						String Id=msgLink.substring(index2+1);
						
						Intent intent = new Intent(getActivity(), ApplyDetailActivity.class);
						intent.putExtra("applyId", Id+"");
						// "wdsp" maps to the approver view and "wdsq" to the applicant view. Any
						// other page leaves pageFlag unset.
						if("wdsp".equals(appPage)){
							intent.putExtra("pageFlag", "myapprove");
						}else if("wdsq".equals(appPage)){
							intent.putExtra("pageFlag", "myapply");
						}
						intent.putExtra("msgFlag", "msg");
						showProgressDialog(getActivity(), R.string.isloading);
						// App id "2" with from 4 makes the access task start this prepared intent,
						// but only if the approval app is installed and permitted.
						new GetCompanyAndUserAccessTask("2",4, null, intent).execute();
						return ;
					} else if ("repair".equals(app)) {
						int index1=msgLink.indexOf("=");
						int index2=msgLink.lastIndexOf("=");
						int index3=msgLink.indexOf("&");
						int index4=msgLink.indexOf("?");
						String Id=msgLink.substring(index2+1);
						// The tab is the first query key, between "?" and the first "=".
						// "repair/q?currTab=1&id=7" gives tab "currTab" and Id "7", which opens
						// the question detail. Any other first key opens the worker detail with
						// pageFlag "wait".
						String tab=msgLink.substring(index4+1, index1);
						if("currTab".equals(tab)){
							Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
							intent.putExtra("questionId", Id+"");
							intent.putExtra("msgFlag", "msg");
							showProgressDialog(getActivity(), R.string.isloading);
							new GetCompanyAndUserAccessTask("6",4, null, intent).execute();
						}else{
							Intent intent = new Intent(getActivity(), WorkerDetailActivity.class);
							intent.putExtra("questionId", Id+"");
							intent.putExtra("pageFlag", "wait");
							intent.putExtra("msgFlag", "msg");
							showProgressDialog(getActivity(), R.string.isloading);
							new GetCompanyAndUserAccessTask("6",4, null, intent).execute();
						}
						return ;
					} else if ("journal".equals(app)) {
						int index1=msgLink.indexOf("=");
						int index2=msgLink.lastIndexOf("=");
						int index3=msgLink.indexOf("&");
						// Parsed the same way as approval links. The pages "myjournal", "mycopy"
						// and "mydp" each set a pageFlag of the same name and state "0"; any other
						// page sets neither.
						String page=msgLink.substring(index1+1, index3);
						String Id=msgLink.substring(index2+1);
						Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
						intent.putExtra("rzId", Id);
						if("myjournal".equals(page)){
							intent.putExtra("pageFlag", "myjournal");
							intent.putExtra("state", "0");
						}else if("mycopy".equals(page)){
							intent.putExtra("pageFlag", "mycopy");
							intent.putExtra("state", "0");
						}else if("mydp".equals(page)){
							intent.putExtra("pageFlag", "mydp");
							intent.putExtra("state", "0");
						}
						intent.putExtra("msgFlag", "msg");
						showProgressDialog(getActivity(), R.string.isloading);
						new GetCompanyAndUserAccessTask("8",4, null, intent).execute();
					} else if ("atten".equals(app)) {
						int index1=0;
						int index2=0;
						int index3=0;
						String locX;
						String locY;
						// Two link shapes are read. Without "id=", locx is between the first "="
						// and the first "&", and locy follows the last "=":
						// "atten/x?locx=1.5&locy=2.5" gives 1.5 and 2.5. With "id=", the query
						// from "?" is split on "&" and the second and third segments hold the
						// coordinates: "?id=9&locx=1.5&locy=2.5" splits into "?id=9", "locx=1.5"
						// and "locy=2.5".
						if(msgLink.indexOf("id=")==-1){
							index1=msgLink.indexOf("=");
							index2=msgLink.lastIndexOf("=");
							index3=msgLink.indexOf("&");
							locX=msgLink.substring(index1+1, index3);
							locY=msgLink.substring(index2+1);
						}else{
							int index4=msgLink.indexOf("?");
							String str=msgLink.substring(index4);
							String[] str2=str.split("&");
							locX=str2[1].substring(str2[1].indexOf("=")+1,str2[1].length());
							locY=str2[2].substring(str2[2].indexOf("=")+1,str2[2].length());
						}
						Intent intent = new Intent(getActivity(), CheckWorkDetailActivity.class);
						intent.putExtra("locx", locX+"");
						intent.putExtra("locy", locY+"");
						intent.putExtra("poi_result", msgcontent);
						showProgressDialog(getActivity(), R.string.isloading);
						// App id "11" routes to signInAccess, not judgeAccess. The message content
						// is also passed as poi_result.
						new GetCompanyAndUserAccessTask("11",4, null, intent).execute();
						return ;
					} else if ("birth".equals(app)) {
						int index1=msgLink.indexOf("=");
						// The user id runs from the first "=" to the first "&", or to the end when
						// there is no "&".
						int index2=msgLink.indexOf("&");
						String linkuserId="";
						if(index2==-1){
							linkuserId=msgLink.substring(index1+1);
						}else{
							linkuserId=msgLink.substring(index1+1, index2);
						}
						Intent intent = new Intent(getActivity(), ContactorActivity.class);
						intent.putExtra("userId", linkuserId);
						// Birthday links open the contact page directly, with no access check and
						// no progress dialog.
						startActivity(intent);
						intoAnim();
						return;
					} else if ("share".equals(app)) {
						// Splitting on "=" gives the share id as the last piece and the page flag
						// as the piece before it, cut at "&". "share/d?page=myshare&id=5" gives
						// "5" and "myshare", so pageFlag is 2. An unrecognised flag keeps 1.
						String[] strS=msgLink.split("=");
						String shareId = strS[strS.length-1];
						String pageflg = strS[strS.length-2];
						pageflg = pageflg.split("&")[0];
						Log.i(TAG, "msgLink="+msgLink);
						int pageFlag=1;
						Intent intent = new Intent(getActivity(),ReplyDetailInfoActivity.class);
						intent.putExtra("shareId", Integer.parseInt(shareId));
						if(pageflg.equals("shareme")){
							pageFlag = 1;
						}else if(pageflg.equals("myshare")){
							pageFlag = 2;
						}else if(pageflg.equals("guidang")){
							pageFlag = 3;
						}
						Log.i(TAG, "shareId="+shareId+"pageFlag="+pageFlag);
						intent.putExtra("pageFlag", pageFlag);
						showProgressDialog(getActivity(), R.string.isloading);
						new GetCompanyAndUserAccessTask("10",4, null, intent).execute();
						return ;
					}
				}
				}
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onCreateView before the view goes away.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
	
	
	
	 /**
	  * One task handles both delete and mark-read. The caller chooses the endpoint, and the flag
	  * decides what onPostExecute does with the reply.
	  */
	 class DeleteSetReadMsgTask extends AsyncTask<DeleteMsgBeanSend, Void, DeleteMsgGetBean>{
		
		private DeleteMsgGetBean baseBean;
		private AppException e;
		Integer position;
		String flag;
		String url;
		public DeleteSetReadMsgTask(String flag,Integer position,String url){
			this.position = position;
			this.flag = flag;
			this.url = url;
		}
		@Override
		protected DeleteMsgGetBean doInBackground(DeleteMsgBeanSend... params) {
			try {
				// If the call throws an AppException, baseBean stays null and onPostExecute treats
				// the delete as failed.
				baseBean = gson.fromJson(AppContext.getInstance().netServer(params[0],url), DeleteMsgGetBean.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return baseBean;
		}

		@Override
		protected void onPostExecute(DeleteMsgGetBean result) {
			super.onPostExecute(result);
			// 标记已读时不提示结果
			if(!"read".equals(flag)){
				if (result != null && result.getResult()) {
					UIHelper.ToastMessage(getActivity(),
							getResources().getString(R.string.deletesuccess));
					System.out.println("allItems.size()="+allItems.size());
					// The int cast selects List.remove(int index). Passing the Integer would call
					// remove(Object) and look for an equal element in a list of MsgDetailInfo.
					allItems.remove((int)position);
					 System.out.println("allItems.size()="+allItems.size());
					timeLineFragmentAdapter.notifyDataSetChanged();
				} else {
					UIHelper.ToastMessage(getActivity(),
							getResources().getString(R.string.deletefailure));
				}
			}
		}

	 }
	
	
	
	
	
	/**
	 * 标题栏“+”菜单（TitlePopup）的入口：检查权限后打开该应用的新建页面（appJump 的 from 3）
	 */
	public void titleJump(String appId) {
		// The id must parse as an int. From 3 opens the "new" page: 2 ApplyNewEditActivity, 6
		// MyProblemActivity, 8 AddJournalActivity, 10 WriteShareActivity, and 11 SignInActivity
		// when attendance is set up.
		showProgressDialog(getActivity(), R.string.isloading);
		new GetCompanyAndUserAccessTask(appId, 3, null, null).execute();
	}

	/**
	 * 判断跳转到哪个功能
	 */
	class GetCompanyAndUserAccessTask extends
			AsyncTask<Void, Void, GetCompanyAndUserAccess> {

		AppException e;
		String appId;
		/**
		 * Entry kind used by appJump and signInAccess: 1 opens the app's main page, 2 a workbench
		 * sub-page, 3 its "new" page, and 4 starts jumpIntent.
		 */
		Integer from;
		Intent jumpIntent;
		/**
		 * Only read for app id 2 with from 2, where "apply" and "applyed" pick the MyWorkActivity
		 * tab.
		 */
		String page;

		public GetCompanyAndUserAccessTask(String appId, Integer from,
				String page, Intent jumpIntent) {
			this.appId = appId;
			this.from = from;
			this.jumpIntent = jumpIntent;
			this.page = page;
		}

		@Override
		protected GetCompanyAndUserAccess doInBackground(Void... params) {
			GetCompanyAndUserAccess baseBean = null;
			try {
				if (gson == null) {
					gson = new Gson();
				}
				// The access list is fetched with no request body each time this task runs.
				String url = "https://saas.example/saas/moble/getUserAppsFunc.action";
				baseBean = gson.fromJson(AppContext.getInstance().netServer(
						null, url), GetCompanyAndUserAccess.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}

			return baseBean;
		}

		@Override
		protected void onPostExecute(GetCompanyAndUserAccess result) {
			super.onPostExecute(result);
			// Closes the dialog that every caller opens before executing this task, whatever the
			// outcome.
			closeProgressDialog();

			// A null result shows a toast only when an exception was captured; otherwise nothing
			// happens.
			if (result == null) {
				if (e != null) {
					e.makeToast(getActivity());
				}
			} else if (!result.getResult()) {
				UIHelper.ToastMessage(getActivity(), result.getMsg());
			} else {
				appAnduserAccess(result);
			}
		}

		private void appAnduserAccess(GetCompanyAndUserAccess result) {
			// Ids 2, 6, 8 and 10 go through the installed-and-permitted check; 11 uses attendance
			// status; any other id does nothing.
			switch (Integer.parseInt(appId)) {
			case 2:
				judgeAccess(result);
				break;
			case 6:
				judgeAccess(result);
				break;
			case 8:
				judgeAccess(result);
				break;
			case 10:
				judgeAccess(result);
				break;
			case 11:
				signInAccess(result);
				break;
			default:
				break;
			}
		}

		/**
		 * Two stages. Installed: EntAppIdlist must be non-null, noexist must not be "noexist", and
		 * appId must appear in the list; otherwise the not-installed page opens. Permitted:
		 * noexist is read as a comma-separated list of usable ids. With "2,8", app "8" jumps and
		 * app "6" gets the no-access page; an empty noexist also gives no-access.
		 */
		private void judgeAccess(GetCompanyAndUserAccess result) {
			boolean isAllowedInstall = false;
			if (result.getGetCompanyAndUserAccessData().getEntAppIdlist() != null) {
				if (!"noexist".equals(result.getGetCompanyAndUserAccessData()
						.getNoexist())) {
					for (int i = 0; i < result.getGetCompanyAndUserAccessData()
							.getEntAppIdlist().size(); i++) {
						if (appId.equals(((EntAppId) result
								.getGetCompanyAndUserAccessData()
								.getEntAppIdlist().get(i)).getAppId())) {
							isAllowedInstall = true;
							break;
						}
					}

					if (!isAllowedInstall) {
						havanoInstall();
						return;
					}
				} else {
					havanoInstall();
					return;
				}
			} else {
				havanoInstall();
				return;
			}

			if (!TextUtils.isEmpty(result.getGetCompanyAndUserAccessData()
					.getNoexist())) {
				if (!"noexist".equals(result.getGetCompanyAndUserAccessData()
						.getNoexist())) {
					boolean havaAcess = false;
					String[] canUse = result.getGetCompanyAndUserAccessData()
							.getNoexist().split(",");
					for (int i = 0; canUse != null && i < canUse.length; i++) {
						if (appId.equals(canUse[i])) {
							havaAcess = true;
							break;
						}
					}
					if (!havaAcess) {
						havanoAccess();
						return;
					} else {
						appJump();
					}
				} else {
					havanoAccess();
				}
			} else {
				havanoAccess();
			}
		}

		/**
		 * Only the intent matching appId is used. intoAnim runs after the switch, even when no
		 * activity was started, such as from 4 with a null jumpIntent.
		 */
		private void appJump() {
			Intent applyintent = new Intent();
			Intent repairintent = new Intent();
			Intent journalintent = new Intent();
			Intent shareintent = new Intent();
			switch (Integer.parseInt(appId)) {
			case 2:
				switch (from) {
				case 1:
					applyintent.setClass(getActivity(),
							MyWorkActivity.class);
					applyintent.putExtra("pageFlag", "myapprove");
					startActivity(applyintent);
					break;
				case 2:
					if ("apply".equals(page)) {
						applyintent.setClass(getActivity(),
								MyWorkActivity.class);
						applyintent.putExtra("pageFlag", "apply");
						startActivity(applyintent);
					} else if ("applyed".equals(page)) {
						applyintent.setClass(getActivity(),
								MyWorkActivity.class);
						applyintent.putExtra("pageFlag", "applyed");
						startActivity(applyintent);
					}
					break;
				case 3:
					applyintent.setClass(getActivity(),
							ApplyNewEditActivity.class);
					startActivity(applyintent);
					break;
				case 4:
					if (jumpIntent != null) {
						startActivity(jumpIntent);
					}
					break;

				default:
					break;
				}
				break;
			case 6:
				switch (from) {
				case 1:
					repairintent.setClass(getActivity(),
							RepairMain.class);
					startActivity(repairintent);
					break;
				case 3:
					repairintent.setClass(getActivity(),
							MyProblemActivity.class);
					startActivity(repairintent);
					break;
				case 4:
					if (jumpIntent != null) {
						startActivity(jumpIntent);
					}
					break;
				default:
					break;
				}
				break;
			case 8:
				switch (from) {
				case 1:
					journalintent.setClass(getActivity(),
							JournalListActivity.class);
					startActivity(journalintent);
					break;
				case 3:
					journalintent.setClass(getActivity(),
							AddJournalActivity.class);
					startActivity(journalintent);
					break;
				case 4:
					if (jumpIntent != null) {
						startActivity(jumpIntent);
					}
					break;
				default:
					break;
				}
				break;
			case 10:
				switch (from) {
				case 1:
					shareintent.setClass(getActivity(),
							ShareActivity.class);
					startActivity(shareintent);
					break;
				case 3:
					shareintent.setClass(getActivity(),
							WriteShareActivity.class);
					startActivity(shareintent);
					break;
				case 4:
					if (jumpIntent != null) {
						startActivity(jumpIntent);
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			intoAnim();
		}

		/**
		 * 考勤的权限判断与跳转
		 */
		private void signInAccess(GetCompanyAndUserAccess result) {
			// "havekq" routes by from. "havenobanci" opens statistics for from 2 and otherwise
			// SignInActivity with a message, so a from-4 jumpIntent is not used in that case.
			// "havenokq" opens the not-installed page. Any other value does nothing.
			Intent intent = new Intent();
			if ("havekq".equals(result.getGetCompanyAndUserAccessData()
					.getHavekq())) {
				switch (from) {
				case 1:
					intent.setClass(getActivity(), SignInActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(getActivity(),
							AttendanceStatisticActivity.class);
					intent.putExtra("from", "workbench");
					startActivity(intent);
					break;
				case 3:
					intent.setClass(getActivity(), SignInActivity.class);
					startActivity(intent);
					break;
				case 4:
					if (jumpIntent != null) {
						startActivity(jumpIntent);
					}
					break;
				default:
					break;
				}
				intoAnim();
			} else if ("havenobanci".equals(result
					.getGetCompanyAndUserAccessData().getHavekq())) {
				if (from == 2) {
					intent.setClass(getActivity(),
							AttendanceStatisticActivity.class);
					intent.putExtra("from", "workbench");
					startActivity(intent);
				} else {
					intent.setClass(getActivity(),
							SignInActivity.class);
					intent.putExtra("msg", getActivity()
							.getString(R.string.havenobanci));
					startActivity(intent);
				}
			} else if ("havenokq".equals(result
					.getGetCompanyAndUserAccessData().getHavekq())) {
				havanoInstall();
			}
		}

		/**
		 * 没安装功能
		 */
		private void havanoInstall() {
			// Both result pages open AccessResultActivity with the app id as an int. Only the code
			// message differs between not installed and not permitted.
			Intent noinstallintent = new Intent(getActivity(),
					AccessResultActivity.class);
			noinstallintent.putExtra("appid", Integer.parseInt(appId));
			noinstallintent.putExtra("code",
					getActivity().getString(R.string.havenoinstall));
			startActivity(noinstallintent);
			intoAnim();
		}

		/**
		 * 没权限使用功能
		 */
		private void havanoAccess() {
			Intent noinstallintent = new Intent(getActivity(),
					AccessResultActivity.class);
			noinstallintent.putExtra("appid", Integer.parseInt(appId));
			noinstallintent.putExtra("code",
					getActivity().getString(R.string.havenoaccess));
			startActivity(noinstallintent);
			intoAnim();
		}

	}
	
	
	

	/**
	 * 给listview服务器获取消息的AsyncTask
	 */
	class GetMsgListAsyncTask extends AsyncTask<GetMsgSend, Void, Msgs> {

		/**
		 * Holds the parsed reply or the cached data; it stays null when the request throws.
		 */
		private Msgs msgs = null;
		private AppException e = null;
		/**
		 * "refresh" or "append" from the caller. doInBackground switches it to "load" when it
		 * serves the cache instead.
		 */
		private String flag = "";

		public GetMsgListAsyncTask(String flag) {
			this.flag = flag;
		}

		@Override
		protected Msgs doInBackground(GetMsgSend... params) {
			// When offline, the cached timeline is returned and the flag becomes "load", so
			// onPostExecute replaces the list instead of appending. AsyncTask makes this write
			// visible in onPostExecute.
			if (!NetWorkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				msgs = cacheManager.loadTimeLineMsgCache();
				flag = "load";
				return msgs;
			}
			try {
				String url = "https://saas.example/saas/moble/getAllMsg.action";
				msgs = gson.fromJson(AppContext.getInstance().netServer(
						params[0], url), Msgs.class);
			} catch (AppException e) {
				this.e = e;
				e.printStackTrace();
				AppException.network(e);
			}
			return msgs;
		}

		@Override
		protected void onPostExecute(Msgs result) {

			// Handles a null or empty reply. For "append", a captured exception toasts, undoes the
			// page increment and returns. Any other empty append is treated as the last page and
			// stops further loading. For "load", the list is cleared and the no-data view shown.
			// "refresh" falls through to the next block.
			if (result == null || result.getMsgTimeline() == null
					|| result.getMsgTimeline().getList() == null|| result.getMsgTimeline().getList().size() == 0) {
				if ("append".equals(flag)) {
					if (result == null && e != null) {
						e.makeToast(getActivity());
						pageIndex--;
						mPullListView.onPullUpRefreshComplete();
						return;
					}
					CommUtils.showToast("已经是最后一页了");
					hasMoreData=false;
					mPullListView.setHasMoreData(hasMoreData);
					if (allItems.size()>0){
						tv_msgtimelinefragment_nodata.setVisibility(View.GONE);
		        		mPullListView.setVisibility(View.VISIBLE);
		        	}else{
		        		tv_msgtimelinefragment_nodata.setVisibility(View.VISIBLE);
		        		mPullListView.setVisibility(View.GONE);
		        	}
					return;
				} else if ("load".equals(flag)) {
					allItems.clear();
					tv_msgtimelinefragment_nodata
							.setVisibility(View.VISIBLE);
					fl_msgtimelinefragment_data.setVisibility(View.GONE);
					mPullListView.setVisibility(View.GONE);
					// 将hasdata设置为false
					mPullListView.setHasData(false);
					
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					return;
				}
			}

			// A null refresh result, such as after a network exception, matches no branch here.
			// The existing items stay, and only the shared tail below runs.
			if (result != null && flag.equals("refresh")) {
				// 下拉刷新后，如果返回的是空信息，则表明没有数据了
				if (result.getMsgTimeline() == null || result.getMsgTimeline().getList() == null
						|| result.getMsgTimeline().getList().size() == 0) {
					// An empty refresh clears both the list and the cache, so the next offline
					// start also shows nothing.
					allItems.clear();
					cacheManager.clearMsgCache();
					timeLineFragmentAdapter.notifyDataSetChanged();
					mPullListView.setHasData(false);
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					return;
				}
				allItems.clear();
				if(result.getMsgTimeline()!=null && result.getMsgTimeline().getList()!=null)
                	allItems.addAll(result.getMsgTimeline().getList());
				// The cache is replaced with page 1 only, since appended pages are never saved.
				// The next offline start therefore shows just the first page.
				cacheManager.clearMsgCache();
				cacheManager.saveTimeLineCache(allItems);
				if (allItems.size() > 0) {
					tv_msgtimelinefragment_nodata.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
					fl_msgtimelinefragment_data.setVisibility(View.VISIBLE);
				} else {
					tv_msgtimelinefragment_nodata.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
					fl_msgtimelinefragment_data.setVisibility(View.GONE);
				}
			} else if (result != null && flag.equals("append")) {
				if (result.getMsgTimeline() != null
						&& result.getMsgTimeline().getList() != null) {
					// Appended pages go to the end of allItems, so earlier positions keep their
					// indexes.
					allItems.addAll(result.getMsgTimeline().getList());
					if (allItems.size() > 0) {
						tv_msgtimelinefragment_nodata.setVisibility(View.GONE);
						mPullListView.setVisibility(View.VISIBLE);
						fl_msgtimelinefragment_data.setVisibility(View.VISIBLE);
					} else {
						tv_msgtimelinefragment_nodata.setVisibility(View.VISIBLE);
						mPullListView.setVisibility(View.GONE);
						fl_msgtimelinefragment_data.setVisibility(View.GONE);
					}
				}
			} else if (result != null && flag.equals("load")) {
				// Cached data replaces the whole list, as a refresh does, but the cache is not
				// rewritten.
				allItems.clear();
				if ( result.getMsgTimeline() != null
						&& result.getMsgTimeline().getList() != null) {
					allItems.addAll(result.getMsgTimeline().getList());
				}
				if (allItems.size() > 0) {
					tv_msgtimelinefragment_nodata.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
					fl_msgtimelinefragment_data.setVisibility(View.VISIBLE);
				} else {
					tv_msgtimelinefragment_nodata.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
					fl_msgtimelinefragment_data.setVisibility(View.GONE);
				}
			}
			// Shared tail for every path that did not return early. It notifies the adapter, ends
			// both refresh indicators, passes hasMoreData to the footer and stamps the update
			// time.
			timeLineFragmentAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
		}
	}

	  /**
	   * Receives CacheManager messages. It dismisses the loading dialog and toasts for the first
	   * true flag in the order NetError, timeout, otherException, loadFail; a message with none of
	   * them set only closes the dialog.
	   */
	  private Handler handler = new Handler() {
	        public void handleMessage(Message msg)
	        {
	            Bundle data = msg.getData();
	            if (mLoading != null)
	                mLoading.dismiss();
				
	            if (data.getBoolean("NetError")){
	            	Toast.makeText(getActivity().getApplicationContext(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
			    }else if (data.getBoolean("timeout")){
			    	Toast.makeText(getActivity().getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
			    }else if (data.getBoolean("otherException")){
			    	Toast.makeText(getActivity().getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
			    }else if (data.getBoolean("loadFail")){
			    	Toast.makeText(getActivity().getApplicationContext(), "获取数据出错！", Toast.LENGTH_SHORT).show();
			    }
	        }
	    };
}
