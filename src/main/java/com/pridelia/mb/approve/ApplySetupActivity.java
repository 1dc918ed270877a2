/*
 * Shows a paged list of application types fetched from a server and lets the user add, rename and
 * delete entries through dialogs. Pages are fetched by GetDataTask, which posts pageIndex and
 * pageFlag with the stored session cookie; its onPostExecute merges the page into applyTypeList
 * according to its mode: load, refresh or append. Add, edit and delete clicks first set the shared
 * fields flg, applyTypeId and applyTypeName, then call startRun. startRun posts on a plain thread
 * and routes the reply to one of three Handlers: getOnehandler opens the edit dialog, updatetype
 * reports the outcome and reloads page 1, and handler shows network errors.
 */
package com.pridelia.mb.approve;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.saas.mainpage.R;

import java.util.HashMap;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ApplySetupActivity extends BaseActivity{
	/**返回按钮*/
	private ImageButton back_btn;
	/**申请类型ID*/
	private Integer applyTypeId=null;
	/**申请类型名称*/
	private String applyTypeName;
	/**返回信息*/
	private String msgResult =null;
	/**申请类型*/
	private Map applyType;
	/**添加申请类型*/
	private ImageButton add_applytype;
	/**
	 * Tapping this label opens the add dialog; initEvent attaches no listener to the add_applytype
	 * image button.
	 */
	private TextView addtype;
	/**申请类型列表*/
	private List applyTypeList;
	/**
	 * Row root view captured by the last delete click; it is later passed as the view argument of
	 * startUpdateType.
	 */
	View vi = null;
	/**
	 * Name TextView of the row whose edit button was last pressed.
	 */
	TextView se = null;
	private String flag="";
	/**操作*/
	private String flg;
	
	/**局部刷新ListView*/
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Set to 1 while an append request is in flight and reset to 0 by every
	 * GetDataTask.onPostExecute, so scrolling to the end repeatedly starts at most one append at a
	 * time.
	 */
	private int lock = 0;
	
	/**加载提示框*/
	Dialog mLoading;
	/* 当前页 */
	private int pageIndex = 1;
	/* 总页数 */
	private int totalPage = 0;
	/* BaseAdapter */
	private BaseAdapter mAdapter = null;
	/* 为空标签*/
	private TextView nonum;
	
	/**
	 * Taken unchanged from the launching intent and sent with every list request as the pageFlag
	 * parameter.
	 */
	private String pageFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apply_type_list);
		
		SysApplication.getInstance().addActivity(this);
		pageFlag = getIntent().getStringExtra("pageFlag");
		
		// Shown before the initial load and again before a reload after a change; dismissed by
		// onPostExecute or by the error handler.
		mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.applytypeList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
					// Timestamp for the pull-to-refresh header, for example short date and time,
					// abbreviated.
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// A refresh starts over at page 1; totalPage is overwritten from the server's
				// "total" once the reply arrives.
				pageIndex = 1;
				totalPage = 0;
				
				new GetDataTask("refresh").execute();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips the request while an earlier append is still pending.
				if(lock != 1){
					lock = 1 ;
					// The page number is advanced before the request. If the append fails,
					// onPostExecute steps it back, so a failure on page 3 leaves pageIndex at 2
					// and the next scroll asks for page 3 again.
					pageIndex++ ;
	    	    	Toast.makeText(getApplicationContext(),"正在加载",Toast.LENGTH_SHORT).show();
					
					new GetDataTask("append").execute() ;
				}
			}
		});
		mLoading.show();
		// onPostExecute is posted to the main thread and cannot run before onCreate returns, so
		// initView below has already assigned nonum and the buttons when the result is handled.
		new GetDataTask("load").execute();
		initView();
		initEvent();
	}
	
	public void initView(){
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add_applytype = (ImageButton) findViewById(R.id.add_applytype);
		addtype = (TextView) findViewById(R.id.addtype);
		nonum = (TextView)findViewById(R.id.nonum);
	}
	
	/**
	 * Only the text label and the back button receive click listeners here; row buttons get theirs
	 * in the adapter.
	 */
	public void initEvent(){
		addtype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addtype(v);
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplySetupActivity.this.finish();
			}
		});
	}
	
    /**
     * The back key finishes this activity and is reported as consumed, so the default handling is
     * not run.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish(); 
			return true; 
		}
		return super.onKeyDown(keyCode, event);
	}
	/**编辑申请类型**/
	private Handler getOnehandler = new Handler(){
		// Runs on the main thread after a getOneType request. On success applyType already holds
		// the server's "object" map, written by the worker thread before it sent this message.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			boolean result = bundle.getBoolean("result");
			if(result){
				CustomDialog.Builder builder = new CustomDialog.Builder(ApplySetupActivity.this);
				builder.setTitle("编辑申请类型");
				/** 动态加载EditText */
				final View input = LayoutInflater.from(ApplySetupActivity.this).inflate(R.layout.applytype_input, null);
				final EditText inputview = (EditText) input.findViewById(R.id.inputview);
				// Pre-fills the current name and selects all of it, so typing replaces the old
				// name.
				inputview.setText((String) applyType.get("appName"));
				Selection.selectAll(inputview.getText());
				builder.setContentView(input);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
						// Gson parses JSON numbers in an untyped map as Double, so the id arrives
						// as, for example, 12.0 and becomes the Integer 12 through the string
						// round trip.
						String id = ((Double) applyType.get("id")).toString();
						Double idValue = Double.parseDouble(id);
						Integer typeid = idValue.intValue();
						String typeName = inputview.getText().toString();
						// getText().toString() returns a non-null string; an empty name shows a
						// toast and sends no request.
						if(!"".equals(typeName)&&typeName!=null){
							startUpdateType(vi,typeid,typeName);
						}else{
							Toast.makeText(getApplicationContext(),"申请类型不能为空",Toast.LENGTH_SHORT).show();
						}
				    }
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				});
				builder.create().show();
			}else{
				String sm = bundle.getString("msg");
				Toast.makeText(getApplicationContext(),sm,Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Stores the id and new name in the shared fields before startRun, because the worker thread
	 * reads them from there when it builds the request.
	 */
	public void startUpdateType(View v,Integer typeId,String typeName){
		this.flg="updatetype";
		this.applyTypeId=typeId;
		this.applyTypeName=typeName;
		startRun();
	}
	/** 动态加载EditText---添加申请类型 */
	public void addtype(View view){
		// Same dialog layout as editing, but empty. Confirming sets flg to "addtype" and the name
		// before startRun, and startRun copies flg when it is called.
		CustomDialog.Builder builder = new CustomDialog.Builder(ApplySetupActivity.this);
		builder.setTitle("添加申请类型");
		final View input = LayoutInflater.from(ApplySetupActivity.this).inflate(R.layout.applytype_input, null);
		final EditText inputview = (EditText) input.findViewById(R.id.inputview);
		builder.setContentView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        String typeName = inputview.getText().toString();
				if(!"".equals(typeName)&&typeName!=null){
					flg="addtype";
					applyTypeName = typeName;
					startRun();
				}else{
					Toast.makeText(getApplicationContext(),"申请类型不能为空",Toast.LENGTH_SHORT).show();
				}
		    }
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		builder.create().show();
	}
	/**
	 * Adapter over the list of server maps. Its list is the same object as applyTypeList until a
	 * load replaces it, so in-place clears and addAll calls are seen by notifyDataSetChanged.
	 */
	class ApplytypeListAdapter extends BaseAdapter{

		private List applytypes;
		
		public ApplytypeListAdapter(List list){
			this.applytypes = list;
		}
		@Override
		public int getCount() {
			return applytypes.size();
		}

		@Override
		public Object getItem(int position) {
			return applytypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled row views are reused; the texts and both click listeners are set again on
			// every bind, so a recycled row never acts on its previous item.
			if(convertView == null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.one_applytype_list, null);
			}
			final Map oneApplyMap = (Map) applytypes.get(position);
			TextView apptypeName = (TextView) view.findViewById(R.id.apptypeName);
			TextView apptypeId = (TextView) view.findViewById(R.id.apptypeId);
			Button update = (Button) view.findViewById(R.id.up);
			Button delt = (Button) view.findViewById(R.id.del);
			apptypeName.setText((String)oneApplyMap.get("appName"));
			Double dou =(Double)oneApplyMap.get("id");
			// The id is shown as a whole number, for example 7.0 becomes "7". The click handlers
			// read this text back to learn which item the row holds.
			apptypeId.setText(new StringBuilder().append(dou.intValue()).toString());
			//修改
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					 // Climbs three parents from the button to the row root, which depends on the
					 // nesting in the one_applytype_list layout, then reads the id from that row.
					 View p =(View) view.getParent().getParent().getParent();
					 TextView t = (TextView) p.findViewById(R.id.apptypeId);
					 String typeName = t.getText().toString();
					 // parseDouble accepts the integer text "7", and intValue yields 7 again.
					 Double d=Double.parseDouble(typeName);
					 se =(TextView) p.findViewById(R.id.apptypeName);
					 applyTypeId=d.intValue();
					 // Editing first fetches the single type from the server; the reply goes to
					 // getOnehandler, which opens the prefilled dialog.
					 flg="getOneType";
					 startRun();
				}
			});
			//删除
			delt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					 View p =(View) view.getParent().getParent().getParent();
					 vi = (View) view.getParent().getParent().getParent();
					 TextView t = (TextView) p.findViewById(R.id.apptypeId);
					 String typeName = t.getText().toString();
					 Double d=Double.parseDouble(typeName);
					 applyTypeId=d.intValue();
					 // Delete sends its request as soon as the button is pressed; the outcome
					 // dialog comes from the updatetype handler.
					 flg="deltype";
					 startRun();
				}
			});
			return view;
		}
	}

	/**
	 * Copies flg into op when called, so the branch taken and the handler chosen do not change if
	 * another click resets flg. applyTypeId and applyTypeName are read later, when the thread
	 * builds the request.
	 */
	public void startRun(){
		final String op = flg;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The session id saved under "cookie"/"JSESSIONID" is sent as a cookie; if none is
				// saved, the value is empty.
				SharedPreferences sp = getSharedPreferences("cookie", 0);
				String sessionId = sp.getString("JSESSIONID","");
				HttpClient client = new DefaultHttpClient();
				// 5000 ms bounds only connection setup; reading the response has no timeout set
				// here.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				HttpResponse response;
				String url="";
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					HttpPost httppost = null;
					// Each operation picks its endpoint and form fields. An op outside these four
					// leaves httppost null; the exception this raises is caught below and reported
					// as otherException.
					if("getOneType".equals(op)){
						params.add(new BasicNameValuePair("applyTypeId",applyTypeId.toString()));
						url = "https://app.example/saas/moble/getOneType.action";
						httppost = new HttpPost(url);
					}else if("updatetype".equals(op)){
						params.add(new BasicNameValuePair("applyTypeId",applyTypeId.toString()));
						params.add(new BasicNameValuePair("applyTypeName",applyTypeName));
						url = "https://app.example/saas/moble/updateApplyType.action";
						httppost = new HttpPost(url);
					}else if("deltype".equals(op)){
						params.add(new BasicNameValuePair("applyTypeId",applyTypeId.toString()));
						url = "https://app.example/saas/moble/delApplyType.action";
						httppost = new HttpPost(url);
					}else if("addtype".equals(op)){
						params.add(new BasicNameValuePair("applyTypeName",applyTypeName));
						url = "https://app.example/saas/moble/addApplyType.action";
						httppost = new HttpPost(url);
					}
					
					httppost.setHeader("Cookie","JSESSIONID="+sessionId);
					httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					response = client.execute(httppost);
				} catch (ConnectTimeoutException e1) {
					client.getConnectionManager().shutdown();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return ;
				} catch (Exception e) {
					client.getConnectionManager().shutdown();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return ;
				}
				// A non-200 status sends result false with no message text.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String jsonStr = null ;
					try {
						jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
					} catch (Exception e) {
						Log.e("saas", e.getMessage()) ;
						client.getConnectionManager().shutdown();
						bundle.putBoolean("otherException", true);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return ;
					}
					Gson gson = new Gson();
					Map map = null;
					boolean result = false;
					try {
						// If parsing or either cast throws, result stays false, and msgResult
						// keeps whatever value it had before, since it is assigned only after the
						// result cast.
						map = gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>(){}.getType());
						result = (Boolean)map.get("result");
						msgResult = (String) map.get("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(result){
						// Saves the returned object for getOnehandler, which reads its appName and
						// id.
						applyType = (Map) map.get("object");
						bundle.putString("msg", msgResult);
						bundle.putBoolean("result", true);
					}else{
						bundle.putString("msg", msgResult);
						bundle.putBoolean("result", false);
					}
				}else{
					bundle.putBoolean("result", false);
				}
				client.getConnectionManager().shutdown();
				msg.setData(bundle);
				// Replies are routed by the copied op: the single-type fetch opens the editor, and
				// the three changes share the updatetype handler.
				if("getOneType".equals(op)){
					getOnehandler.sendMessage(msg);
				}else if("updatetype".equals(op )|| "deltype".equals(op)||"addtype".equals(op)){
					updatetype.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * On success, shows the server message; pressing OK reloads page 1 in "load" mode, which
	 * replaces the list with fresh data. On failure, only a toast with the server message is
	 * shown.
	 */
	private Handler updatetype = new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			boolean result = bundle.getBoolean("result");
			if(result){
				// no adapter exists yet while the list is still empty
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				String sm = bundle.getString("msg");
				CustomDialog.Builder builder = new CustomDialog.Builder(ApplySetupActivity.this);
				builder.setTitle("提示");
				builder.setMessage(sm);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				        mLoading.show();
						pageIndex = 1;
						new GetDataTask("load").execute();
				    }
				});
				builder.create().show();
			}else{
				String sm = bundle.getString("msg");
				Toast.makeText(getApplicationContext(),sm,Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Receives only failure messages. It always dismisses the loading dialog and ends the pull
	 * animation, then shows the first matching toast, checking NetError, then timeout, then
	 * otherException.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			boolean neterror = bundle.getBoolean("NetError");
			if(neterror){
				Toast.makeText(getApplicationContext(),
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",
						Toast.LENGTH_SHORT).show();
			}else{
				boolean timeout = bundle.getBoolean("timeout");
				if(timeout){
					Toast.makeText(getApplicationContext(),"连接超时,请稍等片刻!",Toast.LENGTH_SHORT).show();
				}else{
					boolean otherException = bundle.getBoolean("otherException");
					if(otherException){
						Toast.makeText(getApplicationContext(),
								"连接失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	/**
	 * flag selects how onPostExecute merges the page: "load" replaces the list, "refresh" refills
	 * it in place, "append" adds to it.
	 */
	private class GetDataTask extends AsyncTask {
		
		private String flag;
		
		public GetDataTask(String flag){
			this.flag = flag;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Without a network, the error handler is notified and null is returned, so
			// onPostExecute only resets lock and undoes an append's page step.
			if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
				return null;
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				Map result = new HashMap<>();
				SharedPreferences sp = getSharedPreferences("cookie", 0);
				String sessionId = sp.getString("JSESSIONID","");
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(),5000);
				HttpPost httppost = new HttpPost("https://app.example/saas/moble/getApplyList.action");
				httppost.setHeader("Cookie","JSESSIONID=" + sessionId);
				HttpResponse response;
				try {
					List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
					params1.add(new BasicNameValuePair("pageIndex",new StringBuilder()
									.append(pageIndex).toString()));
					params1.add(new BasicNameValuePair("pageFlag",pageFlag));
					httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
					response = client.execute(httppost);
				} catch (ConnectTimeoutException e1) {
					e1.printStackTrace();
					client.getConnectionManager().shutdown();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					client.getConnectionManager().shutdown();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					// An empty map has no "result" key, so onPostExecute also shows its
					// load-failed toast after the handler's toast.
					return result;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonStr = null;
					try {
						jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
					} catch (Exception e) {
						e.printStackTrace() ;
						client.getConnectionManager().shutdown();
						// A body that cannot be read counts as a failed load.
						result.put("result", false);
						return result;
					}
					
					Gson gson = new Gson();
					Map map = null;
					Boolean success = false;
					try {
						map = gson.fromJson(jsonStr,new TypeToken<Map<String, ?>>() {}.getType());
						success = (Boolean) map.get("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (success) {
						// The server object carries the page rows under "list" and a Double under
						// "total".
						Map object = (Map) map.get("object");
						result.put("result", true);
						result.put("object", object);
					} else {
						result.put("result", false);
					}
				} else {
					result.put("result", false);
				}
				client.getConnectionManager().shutdown();
				return result;
			}
		}
		@Override
		protected void onPostExecute(Object obj) {
			// Released for every mode, so a finished load or refresh also reopens appending.
			lock = 0 ;
			if ("append".equals(flag) && (obj == null
					|| !Boolean.TRUE.equals(((Map) obj).get("result")))) {
				pageIndex--; // 加载失败，恢复当前页
			}
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			if (obj != null) {
				Map map = (Map) obj;
				Boolean result = (Boolean) map.get("result");
				if (result != null && result) {
					Map m1 = (Map) map.get("object");
					// No object on success means no rows. For an append it means the last page has
					// passed; otherwise the list is cleared and the empty label is shown.
					if(m1 == null){
						if("append".equals(this.flag)){
							// 已经是最后一页了
							CommUtils.showToast("已经是最后一页了！") ;
						}else{
							if (applyTypeList != null && applyTypeList.size() > 0) {
								applyTypeList.clear();
								mAdapter.notifyDataSetChanged() ;
								mPullRefreshListView.onRefreshComplete();
							}
							TextView tv = (TextView)findViewById(R.id.nonum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						List list = (List) m1.get("list");
						// Gson yields numbers as Double, hence the cast before intValue.
						Double d = (Double) m1.get("total");
						
						totalPage = d.intValue();
						
						if (flag.equals("append")) {
							// Appends into the list the adapter already wraps, so notifying is
							// enough to show the new rows.
							applyTypeList.addAll(list);
							mAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else if (flag.equals("refresh")) {
							// Refills the existing list in place so the adapter keeps seeing it.
							// The adapter is created here if the first load found no rows and
							// never set one.
							if (applyTypeList != null) {
								applyTypeList.clear();
								applyTypeList.addAll(list);
							} else {
								applyTypeList = list;
							}
							if (mAdapter == null) {
								mAdapter = new ApplytypeListAdapter(applyTypeList);
								mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
							
							TextView tv = (TextView)findViewById(R.id.nonum);
							if(applyTypeList==null||applyTypeList.size()==0){
								tv.setVisibility(View.VISIBLE);
							}else{
								tv.setVisibility(View.GONE);
							}
						} else if (flag.equals("load")) {
							// Load swaps in the new list and builds a new adapter only when rows
							// exist; with no rows it just shows the empty label.
							applyTypeList = list ;
							TextView tv = (TextView)findViewById(R.id.nonum);
							if(applyTypeList==null || applyTypeList.size()==0){
								tv.setVisibility(View.VISIBLE);
							}else{
								tv.setVisibility(View.GONE);
								ListView listView = mPullRefreshListView
										.getRefreshableView();
								// Enables a context menu on long-press of list rows.
								registerForContextMenu(listView);
								mAdapter = new ApplytypeListAdapter(applyTypeList);
								listView.setAdapter(mAdapter);
							}
						}
					}
				} else {
					CommUtils.showToast("数据加载失败！") ;
				}
			}
		}
	}
}
