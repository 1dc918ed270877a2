/*
 * Shows a paged, pull-to-refresh list of repair questions assigned to a worker, filtered by a tab
 * for pending, completed or all. Each load, refresh or append starts a GetDataTask, which POSTs
 * the page number and filter with the stored session cookie, parses the JSON reply with Gson into
 * maps and hands a result map to onPostExecute on the UI thread. Network, timeout and other
 * request failures go instead to the handler as a Bundle flag and become toasts. The listeners and
 * the task share pageIndex, totalPage, lock, pageFlag, workerQuestList and mAdapter.
 * SimpleListAdapter draws each row from its map and shows a thumbnail from local storage or
 * through ImageLoader.
 */
package com.pridelia.mb.repair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.saas.mainpage.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * @说明 工人问题列表
 *
 */
public class WorkerListActivity extends BaseActivity{

	/**
	 * Loading dialog shown before first-load and restart fetches; onPostExecute and the handler
	 * both dismiss it, so every fetch path ends it.
	 */
	Dialog mLoading;
	private PullToRefreshListView mPullRefreshListView;
	private Button wait;		// 待处理
	private Button complete;	// 已完成
	private Button all;
	private TextView info;
	/**
	 * Raw list of Gson maps, one per question; the adapter holds this same list object, so
	 * clearing and refilling it in place updates the view.
	 */
	private List workerQuestList=null;
	private String pageFlag;
	private String flag = "";

	/**
	 * Set to 1 while an append task runs so repeated last-item callbacks do not start overlapping
	 * page fetches; onPostExecute sets it back to 0 on every outcome.
	 */
	private int lock=0;
	private int pageIndex=1;			// 当前页数
	/**
	 * Comes from the reply's "total" field; appends are allowed only while pageIndex is below it,
	 * so a value of 0 blocks appending until a page has loaded.
	 */
	private int totalPage = 0; 			// 总页数
	private BaseAdapter mAdapter = null;
	
	/**
	 * Turns server timestamps in the "yyyy-MM-dd'T'HH:mm:ss" form into the "yyyy-MM-dd HH:mm" form
	 * shown in rows, dropping the seconds.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	
	// 显示网络错误、超时等提示
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			boolean netError = b.getBoolean("NetError");
			if(netError){
				Toast.makeText(getApplicationContext(), "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",
						Toast.LENGTH_SHORT).show();
			}else{
				boolean timeout = b.getBoolean("timeout");
				if(timeout){
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
				}else{
					boolean otherException = b.getBoolean("otherException");
					if(otherException){
						Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_list);
		SysApplication.getInstance().addActivity(this);
		// 标题部分
		commonTitleBarView = (CommonTitleBarView)findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE, View.GONE);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				backAnim();
			}
		});
		commonTitleBarView.setLeftText(R.string.repair_gzsb);

		pageFlag = getIntent().getStringExtra("pageFlag");

		mLoading =LoadingDialog.createLoadingDialog(this, "加载中...");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.workerQuestionList);
		// 添加下拉刷新监听器
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新上次加载更新时间
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 置首页
				pageIndex = 1;
				totalPage = 0;
				// 添加列表内容
				new GetDataTask("refresh").execute();
			}
			
		});
		
		// Requests the next page when the list end is reached. Example: pageIndex 2, totalPage 3
		// fetches page 3; after that 3 < 3 fails and no further appends start.
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				if(lock!=1 && pageIndex<totalPage){
					lock = 1;
					pageIndex++;
					new GetDataTask("append").execute();
				}
				
			}	
		});
		
		mLoading.show();
		// The task runs asynchronously, so initView and initEvent below finish before its
		// onPostExecute touches the views.
		new GetDataTask("load").execute(); // 刚开始初始化时，执行第一次load加载数据
		
		initView();
		initEvent();
	}
	
	private void initView() {
		wait = (Button) findViewById(R.id.wait);
		complete = (Button) findViewById(R.id.complete);
		all = (Button) findViewById(R.id.all);
		info = (TextView) findViewById(R.id.info);
		// A missing or empty pageFlag is treated as "wait", matching the default the task sends to
		// the server.
		if(pageFlag==null||"".equals(pageFlag)||"wait".equals(pageFlag)){
			wait.setBackgroundResource(R.drawable.shape2);
		}else if(pageFlag!=null && "complete".equals(pageFlag)){
			complete.setBackgroundResource(R.drawable.shape2);
		}else if(pageFlag!=null && "all".equals(pageFlag)){
			all.setBackgroundResource(R.drawable.shape2);
		}
	}

	private void initEvent() {
		//待处理
		wait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netWorkState = NetWorkUtils.isNetworkAvailable(getApplicationContext());
				if(!netWorkState){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("NetError",true);
					msg.setData(b);
					handler.sendMessage(msg);
				}else{
					info.setVisibility(View.GONE);
					wait.setBackgroundResource(R.drawable.shape2);
					complete.setBackgroundResource(R.drawable.shape1);
					all.setBackgroundResource(R.drawable.shape1);
					pageFlag = "wait";
					pageIndex = 1;
					totalPage = 0;
					new GetDataTask("load").execute();
				}
			}
		});

		//已完成
		complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netWorkState = NetWorkUtils.isNetworkAvailable(getApplicationContext());
				if(!netWorkState){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("NetError",true);
					msg.setData(b);
					handler.sendMessage(msg);
				}else{
					info.setVisibility(View.GONE);
					complete.setBackgroundResource(R.drawable.shape2);
					wait.setBackgroundResource(R.drawable.shape1);
					all.setBackgroundResource(R.drawable.shape1);
					pageFlag = "complete";
					pageIndex = 1;
					totalPage = 0;
					new GetDataTask("load").execute();
				}
			}
		});

		//全部
		all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netWorkState = NetWorkUtils.isNetworkAvailable(getApplicationContext());
				if(!netWorkState){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("NetError",true);
					msg.setData(b);
					handler.sendMessage(msg);
				}else{
					info.setVisibility(View.GONE);
					all.setBackgroundResource(R.drawable.shape2);
					wait.setBackgroundResource(R.drawable.shape1);
					complete.setBackgroundResource(R.drawable.shape1);
					pageFlag = "all";
					pageIndex = 1;
					totalPage = 0;
					new GetDataTask("load").execute();
				}
			}
		});	
	}
	
	/**
	 * Back finishes the activity directly and consumes the key, without the backAnim call the
	 * title-bar button makes.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Reloads page 1 whenever the activity comes back to the foreground, so changes made in the
	 * detail screen show up.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		pageIndex = 1;
		mLoading.show();
		new GetDataTask("load").execute();
	}
     
	/**
	 * flag selects how onPostExecute merges the reply: "load" replaces the list and adapter,
	 * "refresh" refills the existing list, "append" adds a page to it.
	 */
	private class GetDataTask extends AsyncTask{
		private String flag;
		
		public GetDataTask(String flag) {
			this.flag = flag;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			// Returning null on any failure path tells onPostExecute to undo an append's page
			// increment; the handler message carries the user-facing error.
			boolean netWorkState = NetWorkUtils.isNetworkAvailable(getApplicationContext());
			if(!netWorkState){
        		Message msg = new Message();
        		Bundle b = new Bundle();
        		b.putBoolean("NetError",true);
        		msg.setData(b);
        		handler.sendMessage(msg);
        		return null;
        	}
			
			Message msg = new Message();
    		Bundle b = new Bundle();
			Map result = new HashMap();
			// The session id is read from the "cookie" preferences; when none is stored, an empty
			// JSESSIONID is sent.
			SharedPreferences sp = getSharedPreferences("cookie", Context.MODE_PRIVATE);
        	String session = sp.getString("JSESSIONID","");
			
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			
			HttpPost httppost = new HttpPost("https://repair.example/saas/moble/showWorkerList.action");
			httppost.setHeader("Cookie", "JSESSIONID="+session);
			
			HttpResponse response;
			try {
				List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
				params1.add(new BasicNameValuePair("pageIndex", pageIndex+""));
				// Fills in the "wait" default in the shared field, so the tab state and later
				// intents also see "wait".
				if(pageFlag==null||"".equals(pageFlag)){
					pageFlag = "wait";
				}
				params1.add(new BasicNameValuePair("pageFlag", pageFlag));
				httppost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
				
				response = httpclient.execute(httppost);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				httpclient.getConnectionManager().shutdown();
        		b.putBoolean("timeout",true);
        		msg.setData(b);
        		handler.sendMessage(msg);
        		return null;
			} catch (Exception e) {
				e.printStackTrace();
				httpclient.getConnectionManager().shutdown();
        		b.putBoolean("otherException",true);
        		msg.setData(b);
        		handler.sendMessage(msg);
        		return null;
			}
			
			// A non-200 status, an unreadable body, unparsable JSON or a "result" that is not true
			// all give result=false, which onPostExecute reports as a load failure.
			if(response.getStatusLine().getStatusCode() == 200){
				String json;
				try {
					json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
					result.put("result", false);
					httpclient.getConnectionManager().shutdown();
					return result;
				}
				
				Gson gson = new Gson();	
				
				Map map = null;
				Boolean re = false;
				try{
					// String 值只能Object,后面再重新转
		        	map = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
		        	re = (Boolean)map.get("result");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// 判断返回错误结果
				if(re != null && re){
					Map re1 = (Map)map.get("object");
					result.put("result", true);
					result.put("object", re1);
				}else{
					result.put("result", false);
				}			
				
			}else{
				result.put("result", false);
			}	
			httpclient.getConnectionManager().shutdown();
			return result;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Runs on the UI thread; it clears the append lock and closes both progress indicators
			// before branching, so they end whatever the outcome.
			lock = 0;
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			// 判断加载后结果
			if(obj==null){
				if("append".equals(flag)){
					pageIndex--;
				}
				return;	
			}
			
			Map map = (Map)obj;
			Boolean result = (Boolean)map.get("result");
			
			if(result != null && result){
				// 更新页面
				Map m1 = (Map)map.get("object");
				
				// A successful reply with no "object" means no data: for an append it is the last
				// page, so the index is rolled back; otherwise the list is emptied and the info
				// text shown.
				if(m1==null){
					//分页
					if("append".equals(flag)){
						pageIndex--;
						Toast toast = Toast.makeText(getApplicationContext(), "已经是最后一页了",
								Toast.LENGTH_SHORT);
						toast.show();
					}else{
						// 没有内容
						// 清空内容
						if(workerQuestList != null && workerQuestList.size()>0){
							workerQuestList.clear();
							mAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
						TextView tv = (TextView)findViewById(R.id.info);
						tv.setVisibility(View.VISIBLE);
					}
					return;
				}
				
				List list = (List)m1.get("list");
				// Example: a JSON total of 3 arrives as 3.0 and becomes totalPage 3.
				Double total = (Double)m1.get("total");
				totalPage = total.intValue();	// 设置总页数
				
				if(flag.equals("append")){
					workerQuestList.addAll(list);
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}else if(flag.equals("refresh") && mAdapter != null){
					if(workerQuestList != null){
						workerQuestList.clear();
						workerQuestList.addAll(list);
					}
					
					mAdapter.notifyDataSetChanged();
					TextView tv = (TextView)findViewById(R.id.info);
					if(workerQuestList==null || workerQuestList.size()==0){
						tv.setVisibility(View.VISIBLE);
					}else{
						tv.setVisibility(View.GONE);
					}
				}else if(flag.equals("load") || flag.equals("refresh")){
					workerQuestList = list;
					TextView tv = (TextView)findViewById(R.id.info);
					if(workerQuestList==null || workerQuestList.size()==0){
						tv.setVisibility(View.VISIBLE);
						mAdapter = null;
						mPullRefreshListView.getRefreshableView().setAdapter(null);
					}else{
						tv.setVisibility(View.GONE);
						ListView actualListView = mPullRefreshListView.getRefreshableView();
						// 给listview注册一个上下文菜单
						registerForContextMenu(actualListView);
						mAdapter = new SimpleListAdapter(workerQuestList);
						actualListView.setAdapter(mAdapter);
						
						actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
					        @Override  
					        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					        	// Click positions count a header row ahead of the data in the
					        	// pull-to-refresh list, so one is subtracted to index
					        	// workerQuestList.
					        	Map oneItem = (Map)workerQuestList.get(position-1);
					        	if(oneItem==null){
					        		Toast.makeText(getApplicationContext(), "获取问题条目失败！", Toast.LENGTH_SHORT).show();
					        	}else{
					        		int questionId = ((Double)oneItem.get("id")).intValue();
					        		Intent intent = new Intent(WorkerListActivity.this, WorkerDetailActivity.class);
					        		intent.putExtra("questionId", questionId+"");
					        		intent.putExtra("msgFlag", "workerlist");
					        		intent.putExtra("pageFlag", pageFlag);
					        		startActivity(intent);
					        	}
					        }  
					    });
					}
				}
			}else{
				// Rolling back the increment means the next scroll to the end retries the same
				// page.
				if("append".equals(flag)){
					pageIndex--;
				}
				Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
			}	
		}
	}
	
	/**
	 * Renders each question map into a one_worker_list row, reusing convertView when one is given.
	 */
	class SimpleListAdapter extends BaseAdapter {
		private List questions;
		
		public SimpleListAdapter(List list) {
			questions = list;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions; the question id is shown as text instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.one_worker_list, null);
			}
			
			Map oneWorkerQuestionMap = (Map)questions.get(position);
			
			ImageView stateVie = (ImageView) view.findViewById(R.id.stateVie);
			TextView shopcont = (TextView) view.findViewById(R.id.shopcont);
			TextView createView = (TextView) view.findViewById(R.id.createView);
			TextView breakdowncont = (TextView) view.findViewById(R.id.breakdowncont);
			TextView workQuestionId = (TextView) view.findViewById(R.id.workQuestionId);
			ImageView showpic = (ImageView) view.findViewById(R.id.showpic);

			// 设置属性值
			int state = Integer.parseInt((String)oneWorkerQuestionMap.get("state"));
			
			if(state == 4){
				stateVie.setImageResource(R.drawable.complete);
			}else if(state == 2){
				stateVie.setImageResource(R.drawable.wait);	
			}else if(state == 3){
				stateVie.setImageResource(R.drawable.rrepair);	
			}
			
			shopcont.setText((String)oneWorkerQuestionMap.get("name"));
			
			try {
				// If parsing fails the exception is only logged and the time text keeps whatever
				// it held before.
				Date createDate = dateFormat1.parse((String)oneWorkerQuestionMap.get("assignTime"));
				createView.setText(dateFormat2.format(createDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String content = (String)oneWorkerQuestionMap.get("content");
			// Longer descriptions are cut to 20 characters plus "..."; a 25-character text shows
			// its first 20 and the ellipsis.
			if(content !=null && content.length()>20){//超过20字
				breakdowncont.setText(content.substring(0, 20)+"...");
			}else{
				breakdowncont.setText(content);
			}
			
			Double dou = (Double)oneWorkerQuestionMap.get("id"); 
			workQuestionId.setText(dou.intValue()+"");
			
			String picPath = (String)oneWorkerQuestionMap.get("filepath");
			if(picPath != null){
				//显示图片
	        	int pos1 = picPath.lastIndexOf("/");
	        	int pos2 = picPath.lastIndexOf(".");
	        	String postfix = picPath.substring(pos2);
	        	String miniFile = picPath.substring(pos1+1, pos2) + "_mini" + postfix;
	        	String miniAddress = getFilesDir()+"/"+miniFile;
	        	File file = new File(miniAddress);
	        	// Without a local thumbnail the image is requested from picPath through
	        	// ImageLoader; otherwise the cached file is decoded directly.
	        	if (!file.exists()) {
	        		// 下载图片
	        		ImageLoader imageLoader = new ImageLoader(getApplication());
	        		imageLoader.loadImage(picPath, showpic);
				} else {
					Bitmap bm = BitmapFactory.decodeFile(miniAddress);
        			showpic.setImageBitmap(bm);
				}
			}else{
				showpic.setImageBitmap(null);
			}
			
			return view;
		}
	}

}
