/*
 * Shows a paged list of approval entries, grouped by day and fetched from a server, and lets the
 * user open or delete an entry. Each fetch runs in GetDataTask, which posts pageIndex and pageFlag
 * with the saved session cookie and turns the JSON reply into rows. Depending on its flag, the
 * task then replaces or extends the shared allItems list behind the adapter. Pull-down, a received
 * broadcast and a finished delete each set pageIndex back to 1 before fetching, while pull-up
 * advances it until it passes totalPage. Deleting runs its request on a plain thread and hands the
 * reply to deleteHandler, which reloads the first page.
 */
package com.pridelia.mb.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pridelia.mb.activity.ApplyDetailActivity;
import com.pridelia.mb.adapter.WorkBenchApplyAdapter;
import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.bean.WorkBenchApplyItem;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.DateUtil;
import com.pridelia.mb.utils.NetWorkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class WorkBenchApplyFragment extends BaseFragment{
	public final static String TAG = WorkBenchApplyFragment.class.getName();
	/**
	 * Task flags: REFRSH and LOAD replace allItems and install a new adapter, while APPEND adds a
	 * page to the existing list and only notifies the adapter.
	 */
	public static final String REFRSH = "refresh";
	public static final String LOAD = "load";
	public static final String APPEND = "append";
	/**
	 * Page to request next; pull-up increments it before comparing it with totalPage, and every
	 * reload sets it back to 1.
	 */
	private int pageIndex = 1;
	private String pageFlag = "apply";
	/**
	 * Page count from the last successful reply; pull-down resets it to 1 so that the first page
	 * can be requested.
	 */
	private int totalPage = 1;
	WorkBenchApplyAdapter adapter;
	/**
	 * Parses each entry's datetime field; the two formats below turn the parsed value into a row's
	 * day key and its displayed heading. All three are used only in onPostExecute.
	 */
	SimpleDateFormat dateFormatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat dateFormatMonthDay = new SimpleDateFormat("MM月dd日 ");
	SimpleDateFormat dateFormatYearMonthDay = new SimpleDateFormat("yyyy年MM月dd日 ");
	/**
	 * Row picked by the last long press; the delete thread reads its id only after the dialog is
	 * confirmed, so a second long press before confirming replaces it.
	 */
	WorkBenchApplyItem oneItem;
	/**
	 * Set to one of two fixed values for the copy and myapprove flags; for any other flag it keeps
	 * its previous value, which starts as null.
	 */
	String currentPage;//删除时用到
	
	/**
	 * pageFlag chooses the URL in GetDataTask, is sent with every request and decides which rows
	 * may be deleted; a null or empty value is replaced by apply before the request is sent.
	 */
	public WorkBenchApplyFragment(String pageFlag){
		this.pageFlag = pageFlag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workbenchmyapprovefragment, null);

		//接收广播
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction("com.pridelia.mb.approve.broadcast");  //添加动态广播的Action
		// Registered here and unregistered in onDestroy, so broadcasts can trigger a reload while
		// the fragment lives.
		getActivity().registerReceiver(receiver, dynamic_filter);  //注册自定义动态广播

		//加载框
		mLoading = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
		mLoading.setCancelable(true);

		//下拉刷新上拉加载控件
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.list);
		// Dragging up to load is off; the next page is requested by scrolling to the end of the
		// list instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.activity_gray_bg)));
		mListView.setDividerHeight(12);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts paging from page 1 and clears any earlier no-more-data state
				// before requesting with REFRSH.
				hasMoreData = true;
				mPullListView.setHasData(true);
				pageIndex = 1;
				totalPage = 1;
				new GetDataTask(REFRSH).execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With totalPage 3, pull-ups request pages 2 and 3 with APPEND; the next one makes
				// pageIndex 4, which exceeds totalPage, so no request is sent and the list reports
				// no more data.
				pageIndex++;
				if(totalPage < pageIndex){
					hasMoreData = false;
					mPullListView.setHasMoreData(hasMoreData);
				}else{
					new GetDataTask(APPEND).execute();
				}
			}
		});

		//延时加载数据
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
	    
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * 删除
	 */
	private Handler deleteHandler = new Handler(){
		// Gets the raw delete reply from the worker thread. A null reply means the request or the
		// reading of its body failed, so only the loading dialog is closed and an error toast is
		// shown.
		public void handleMessage(Message msg) {
			String jsonStr = (String) msg.obj;
			if(jsonStr == null){
				if(mLoading != null){
					mLoading.dismiss();
				}
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Otherwise shows the server's msg text, empties the list and refetches page 1 with
			// LOAD so that the deleted row disappears.
			Gson gson = new Gson();
			Map<String, Object> map = gson.fromJson(jsonStr, new TypeToken<Map<String, Object>>(){}.getType());
			if(map != null){
				Toast.makeText(getActivity(), (String)map.get("msg"), Toast.LENGTH_SHORT).show();
			}
			if(allItems != null){
				allItems.clear();
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			pageIndex = 1;
			// This dialog is dismissed by GetDataTask.onPostExecute when the reload finishes.
			mLoading.show();
			new GetDataTask(LOAD).execute();
		};
	};
	
	/**
	 * 网络获取数据
	 *
	 */
	ArrayList<WorkBenchApplyItem> allItems = new ArrayList<WorkBenchApplyItem>();
	/**
	 * Fetches one page in the background and applies it to allItems on the UI thread; flag decides
	 * whether the new rows replace or extend the list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private String url = "";
		private String flag = "";
		public GetDataTask(String flag){
			this.flag = flag;
			// Only the apply and applyed flags use the first URL; every other flag, including
			// null, uses the second.
			if("apply".equals(pageFlag) || "applyed".equals(pageFlag)){
				url = "https://saas-app.example/saas/moble/showWorkBenchList.action";
			}else{
				url = "https://saas-app.example/saas/moble/getApplyList.action";
			}
		}
		/**
		 * Returns null when there is no network, the request throws or the body cannot be read. A
		 * non-200 status or unparsable JSON also leaves response null, so onPostExecute treats all
		 * of these cases alike.
		 */
		protected Map<String, Object> doInBackground(Void... arg0) {
			Map<String, Object> response = null;
			if(!NetWorkUtils.isNetworkAvailable(getActivity())){
				return null;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			SharedPreferences preferences = getActivity().getSharedPreferences("cookie", Context.MODE_PRIVATE);
			String sessionId = preferences.getString("JSESSIONID", "");
			HttpClient httpClient = new DefaultHttpClient();
			// Only the connect timeout, 5 seconds, is set on this client.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
	    	HttpPost httppost = new HttpPost(url);
	    	httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
	    	try{
	    		List<NameValuePair> params = new LinkedList<NameValuePair>();
	    		params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
	    		if(pageFlag==null || "".equals(pageFlag)){
	    			pageFlag = "apply";
	    		}
	    		params.add(new BasicNameValuePair("pageFlag", pageFlag));
	    		httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
	    		HttpResponse httpResponse = httpClient.execute(httppost);
	    		if(httpResponse.getStatusLine().getStatusCode() == 200){//请求和响应都成功了
	            	String result = null;
	            	try {
						result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					Gson gson = new Gson();
					Boolean result_Boolean = false;
					try{
						response = gson.fromJson(result, new TypeToken<Map<String, Object>>(){}.getType());
					}catch(Exception e){
						e.printStackTrace();
					}
	    		}
	    	}catch (ConnectTimeoutException e) {
	    		e.printStackTrace();
				return null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				// Shuts the client's connections down on every path, including the early returns
				// from the catch blocks.
				httpClient.getConnectionManager().shutdown();
			}
			return response;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			Log.i(TAG, "response=" + result);
			if(mLoading != null){
				mLoading.dismiss();
			}
			closeProgressDialog();
			Log.i(TAG, "获取到的数据列表="+result);
			// A null result keeps whatever allItems holds, binds it to a new adapter and marks the
			// list as having no data and no more pages.
			if(result == null){
				adapter= new WorkBenchApplyAdapter(allItems, getActivity(), pageFlag);
				mListView.setAdapter(adapter);
				mPullListView.setHasData(false);
				mPullListView.setHasMoreData(false);
				mPullListView.onPullDownRefreshComplete();
		        mPullListView.onPullUpRefreshComplete();
			}else{
				// The reply must carry a boolean result field; false is handled like an empty
				// list.
				boolean isSuccess = (Boolean) result.get("result");
				if(!isSuccess){//获取数据失败，相当没数据
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
					adapter= new WorkBenchApplyAdapter(allItems, getActivity(), pageFlag);
					mListView.setAdapter(adapter);
					mPullListView.setHasData(false);
					mPullListView.setHasMoreData(false);
					mPullListView.onPullDownRefreshComplete();
			        mPullListView.onPullUpRefreshComplete();
				}else{//对
					Map<String, Object> obj = (Map<String, Object>) result.get("object");
					if(obj == null){
						// With no object, a first-page fetch shows the empty state, while an
						// APPEND fetch only ends the loading indicators and keeps the rows already
						// shown.
						if(flag.equals(LOAD) || flag.equals(REFRSH)){
							adapter= new WorkBenchApplyAdapter(allItems, getActivity(), pageFlag);
							mListView.setAdapter(adapter);
							mPullListView.setHasData(false);
							mPullListView.setHasMoreData(false);
							mPullListView.onPullDownRefreshComplete();
					        mPullListView.onPullUpRefreshComplete();
						}else{
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
						}
					}else{
						// Gson reads untyped JSON numbers as Double, so counts, ids and states are
						// cast to Double and then truncated to int.
						int totalCount = ((Double) obj.get("total")).intValue();
						totalPage = ((Double) obj.get("totalPage")).intValue();
						ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) obj.get("list");
						ArrayList<WorkBenchApplyItem> items = new ArrayList<WorkBenchApplyItem>();
						String labelApplyDay = null;
						String nowApplyYMD = null;
						String nowApplyMD = null;
						Date nowApplyDate = null;
						// Builds rows in reply order and inserts a label row before the first
						// entry and whenever the day changes. For example, entries A and B on one
						// day followed by C on the next day give label, A, B, label, C.
						for(int i=0;list!=null&&i<list.size(); i++){
							WorkBenchApplyItem item = new WorkBenchApplyItem();
							item.setId(((Double)list.get(i).get("id")).intValue());//审批表单ID
							item.setPhotoImg(((String)list.get(i).get("photo")));//申请人头像
							item.setAppName(((String)list.get(i).get("appName")));//申请类型
							item.setName(((String)list.get(i).get("name")));//申请人 
							item.setOrgName(((String)list.get(i).get("orgname")));//部门
							item.setDatetime(((String)list.get(i).get("datetime")));//申请时间 具体到秒
							item.setGdstate(((Double)list.get(i).get("gdstate")).intValue());//转阅状态
							item.setApprovalstate(((Double)list.get(i).get("approvalstate")).intValue());//审批状态
							item.setApplyContent((String) (list.get(i).get("applyContent")));//申请内容
							// 添加label
							try {
								nowApplyYMD = dateFormatYearMonthDay.format(dateFormatIso.parse(item.getDatetime()));
								nowApplyMD = dateFormatMonthDay.format(dateFormatIso.parse(item.getDatetime()));
								nowApplyDate = dateFormatIso.parse(item.getDatetime());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Entry rows also carry the day key in timeLabel so that the APPEND
							// merge below can compare days; only label rows get display text.
							item.setLabel(false);
							item.setTimeLabel(nowApplyYMD);
							item.setShowTimeLabel("");
							if(TextUtils.isEmpty(labelApplyDay) || (!TextUtils.isEmpty(nowApplyYMD) && !labelApplyDay.equals(nowApplyYMD))){
								WorkBenchApplyItem labelItem = new WorkBenchApplyItem();
								labelItem.setLabel(true);
								labelItem.setTimeLabel(nowApplyYMD);
								labelItem.setShowTimeLabel(nowApplyMD + "  " + DateUtil.getWeek(nowApplyDate));
								labelApplyDay = nowApplyYMD;
								items.add(labelItem);
							}
							items.add(item);
						}
						
						if (APPEND.equals(flag)) {
							// items.get(0) is always a label row here. If the last row already
							// loaded falls on the same day, this heading is dropped and the new
							// rows continue the existing group.
							if(allItems.size() > 0 && items.size() > 0 && 
									allItems.get(allItems.size()-1).getTimeLabel().equals(items.get(0).getTimeLabel())){
								items.remove(0);
							}
							allItems.addAll(items);
							adapter.notifyDataSetChanged();
						} else if(REFRSH.equals(flag)) {
							allItems.clear();
							allItems.addAll(items);
							adapter= new WorkBenchApplyAdapter(allItems, getActivity(), pageFlag);
							mListView.setAdapter(adapter);
						} else if(LOAD.equals(flag)) {
							allItems.clear();
							allItems.addAll(items);
							adapter= new WorkBenchApplyAdapter(allItems, getActivity(), pageFlag);
							mListView.setAdapter(adapter);
						}
						mPullListView.onPullDownRefreshComplete();
				        mPullListView.onPullUpRefreshComplete();
						// In this class hasMoreData turns false only through a pull-up past
						// totalPage, so a successful fetch leaves that state as it was.
						mPullListView.setHasMoreData(hasMoreData);
						setLastUpdateTime();
						// The listeners are set again after every successful reply and index
						// allItems by the clicked position at the time of the click.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								WorkBenchApplyItem oneItem = allItems.get(position);
								if(oneItem == null){
									CommUtils.showToast("获取数据失败！");
								}else{
									// Label rows open nothing; entry rows open the detail screen
									// with the entry id and the current pageFlag.
									if(!oneItem.isLabel()){
										Intent intent = new Intent(getActivity(), ApplyDetailActivity.class);
										intent.putExtra("applyId", String.valueOf(oneItem.getId()));
										intent.putExtra("pageFlag", pageFlag);
										intent.putExtra("msgFlag", "apply");
										startActivity(intent);
									}
								}
							}
						});
						
						/**
						 * 长按删除
						 */
						mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								if(!NetWorkUtils.isNetworkAvailable(getActivity())){
									Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
									return true;
								}
								
								oneItem = allItems.get(position);
								
								// Returning false for a label row leaves the long press
								// unconsumed.
								if(oneItem.isLabel()){
									return false;
								}
								// Deletion is refused for the myapply and ygd lists and for
								// entries whose approvalstate is 0.
								if("myapply".equals(pageFlag) || "ygd".equals(pageFlag)){//该类型审批不能删除
									Toast.makeText(getActivity(), "该类型审批不能删除", Toast.LENGTH_SHORT).show();
									return true;
								}
								if(oneItem.getApprovalstate() == 0){//正在审批中，不能删除
									Toast.makeText(getActivity(), "该条审批正在审批中，不能删除", Toast.LENGTH_SHORT).show();
									return true;
								}
								
								if(pageFlag.equals("copy")){
									currentPage = "csgw";
								}else if(pageFlag.equals("myapprove")){
									currentPage = "wdsp";
								}
								
								//提示删除
								mLoading = LoadingDialog.createLoadingDialog(getActivity(), "加载中...");
								com.pridelia.mb.custom.NewCustomDialog.Builder builder = new NewCustomDialog.Builder(getActivity());
								builder.setTitle("提示");
								builder.setMessage("确定删除这条审批？");
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mLoading.show();
										// The request runs on a separate thread because it blocks.
										// Its reply, or null on failure, is passed to
										// deleteHandler.
										new Thread(new Runnable() {
											@Override
											public void run() {
												Map<String, Object> map = new HashMap<String, Object>();
												SharedPreferences preferences = getActivity().getSharedPreferences("cookie", Context.MODE_PRIVATE);
												String sessionId = preferences.getString("JSESSIONID", "");
												HttpClient httpClient = new DefaultHttpClient();
												httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
										    	HttpPost httppost = new HttpPost("https://saas-app.example/saas/moble/delApply.action");
										    	httppost.setHeader("Cookie", "JSESSIONID="+sessionId);
										    	HttpResponse httpResponse = null;
										    	try{
										    		List<NameValuePair> params = new LinkedList<NameValuePair>();
										    		params.add(new BasicNameValuePair("applyId", String.valueOf(oneItem.getId())));
										    		params.add(new BasicNameValuePair("currentPage", currentPage));
										    		httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
										    		httpResponse = httpClient.execute(httppost);
										    	}catch (ConnectTimeoutException e) {
										    		e.printStackTrace();
										    	}catch(Exception e){
										    		e.printStackTrace();
										    	}
										    	String result = null;
								            	try {
													// When execute threw, httpResponse is still null, so
													// this call throws into the catch below and result
													// stays null.
													result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
												} catch (Exception e) {
													e.printStackTrace();
												}
								            	httpClient.getConnectionManager().shutdown();
								            	Message msg = Message.obtain();
								            	msg.obj = result;
								            	deleteHandler.sendMessage(msg);
											}
										}).start();
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
								return true;
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * 接收广播
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			Log.i(TAG, "接收到广播了");
			if(allItems != null){
				allItems.clear();
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			if(mPullListView != null){
				mPullListView.doPullRefreshing(true, 500);
			}
			pageIndex = 1;
			Log.i(TAG, "标签pageFlag=" + pageFlag);
			new GetDataTask(LOAD).execute();
		}  
	}; 
}
