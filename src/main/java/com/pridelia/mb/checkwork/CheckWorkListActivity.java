/*
 * Lists the user's check-in records page by page from the server and opens a map for a tapped
 * record. The first load, a pull-down refresh and reaching the last row each start a GetDataTask
 * tagged load, refresh or append. The task posts the shared pageIndex with the session cookie off
 * the main thread, reports network faults through the handler, and returns a result map that
 * onPostExecute turns into CheckWorkItem rows. checkWorkList is the same list object the adapter
 * shows, so refresh and append edit it in place and then call notifyDataSetChanged. The lock field
 * stops a second append from starting before the first one ends.
 */
package com.pridelia.mb.checkwork;

import android.app.Activity;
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
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CheckWorkListActivity extends Activity{
	private ImageButton back_btn ;
	private RelativeLayout setlist;
	private TextView add;
	private TextView nonum;
	private ImageButton add_checkwork;
	private Button set;
	private Button myapply;
	private Button myapprove;
	private BaseAdapter setMenuAdapter = null;
	private List<CheckWorkItem> checkWorkList; 
	private ListView list;
	List mlist = new ArrayList();
	boolean flg=false;//记录是否显示班组下列表
	private String flag="";//刷新加载标志
	/**
	 * Set to 1 while an append task runs; onPostExecute resets it to 0 on every outcome.
	 */
	private int lock=0;
	/**
	 * Page to request; it starts at 1, refresh resets it to 1, and each append raises it by one
	 * first.
	 */
	private int pageIndex=1;
	private int totalPage=0;
	private BaseAdapter mAdapter=null;
	private Bundle mBundle=null;
	Dialog mLoading ;
	private PullToRefreshListView mPullRefreshListView=null;
	String userId;
	String entId;
    /**
     * Created on the main thread, so messages sent from doInBackground are handled on the UI
     * thread, where toasts and the dialog may be touched. The flags are checked in the order
     * NetError, timeout, otherException.
     */
    private Handler handler = new Handler(){
        	// 当有其他线程发送消息过来了，会把message添加到消息队列，然后取出这个消息进行处理
	        @Override
	        public void handleMessage(Message msg) {
	        	Bundle bundle = msg.getData();
	        	
	        	mLoading.dismiss();
	    		
				mPullRefreshListView.onRefreshComplete();
				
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
						}
					}
				}
				
	        } 
           
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkwork_list);
		SysApplication.getInstance().addActivity(this);
		userId = getIntent().getStringExtra("userId");
		entId = getIntent().getStringExtra("entId");
		mLoading = LoadingDialog.createLoadingDialog(this, "加载中");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.checkworkList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME 
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
				// Refresh restarts paging from page 1; the label records when this pull happened.
				pageIndex=1;
				totalPage=0;
				new GetDataTask("refresh").execute();
			}
        });
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				
				if(lock != 1){  //标记，上一个下拉没完成前，不让重复下拉以获得多页
            		lock = 1;
            		// Raised before the task starts, so the request asks for the next page.
            		pageIndex++;//页数
            		Toast.makeText(getApplicationContext(), "正在加载", Toast.LENGTH_SHORT).show(); 
            		new GetDataTask("append").execute();
	            }
				
			}
		});
		
		// The dialog shows only for the first load; the handler and onPostExecute both dismiss it.
		mLoading.show();
		
		// Results can only arrive through onPostExecute on the UI thread after onCreate returns,
		// so starting the task before initView is fine.
		new GetDataTask("load").execute();	
		mBundle=getIntent().getExtras();			

		
		initView();
		initEvent();
	}
		
		
	public void initView(){
		back_btn = (ImageButton)findViewById(R.id.back_btn);

		nonum=(TextView) findViewById(R.id.nonum);
	}
	public void initEvent(){
		back_btn.setOnClickListener(backbtn);
	}
	private View.OnClickListener backbtn=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CheckWorkListActivity.this.finish();
			
		}
	};
	
	/**
	 * Binds CheckWorkItem rows through a ViewHolder kept in each row's tag. It holds the list it
	 * is given by reference, so edits made through checkWorkList show after notifyDataSetChanged.
	 */
	class CheckWorkListAdapter extends BaseAdapter{
		private Context context;                        //运行上下文
		private List<CheckWorkItem> list; //信息集合
		private LayoutInflater layoutInflater; 
		private ViewHolder holder;
		private Bitmap bm=null;
        private int fragPosition;
		private String path=null;
		public CheckWorkListAdapter(Context context,List msg) {       
	         this.context = context;
	         layoutInflater = LayoutInflater.from(context);
	         this.list = msg;
	       
		}     
		
		/**
		 * Does nothing when the list is empty.
		 */
		public void removeItem(int position){
			if(list.size()>0){
				list.remove(position);
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);  
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row view is inflated once and then reused; the holder caches its child views.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.checkwork_item2, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.img = (ImageView) convertView.findViewById(R.id.checkwork_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CheckWorkItem item = list.get(position);
			path=item.getImgsrc();
			// The thumbnail is looked up in app files under a derived name. For .../photo.png, i
			// and j mark the last / and ., giving photo_mini.png. A cached file is decoded
			// directly; otherwise loading goes to ImageLoader with the path and the row's image
			// view.
			if(path!=null){				
				int i=path.lastIndexOf("/");
				int j=path.lastIndexOf(".");
				String suffix=path.substring(j);        	// 后缀名，如 .png
				// 本地缓存的缩略图文件名：原文件名 + "_mini" + 后缀
				String newName = path.substring(i+1, j) + "_mini" + suffix;
				File file=new File(getFilesDir()+"/"+newName);
				if(!file.exists()){ 
					  ImageLoader mImageLoader = new ImageLoader(getApplication());      					  
					  mImageLoader.loadImage(path, holder.img);
				}else{
					  Bitmap bm = BitmapFactory.decodeFile(getFilesDir()+"/"+newName); 
					  holder.img.setImageBitmap(bm);
				}
			}else{
				holder.img.setImageResource(R.drawable.messages);
			}
		    // Turns yyyy-MM-dd'T'HH:mm:ss into yyyy-MM-dd HH:mm, dropping the T and the seconds.
		    // Content is set inside the try, so a row whose time fails to parse gets neither date
		    // nor content set.
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date dt;
			try {
				dt = sdf.parse(item.getDate());    //注意此处String
				SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String date=sdf2.format(dt);
				holder.date.setText(date);
				holder.content.setText(item.getContent());
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			return convertView;
		}
		
		private class ViewHolder {
			TextView id;
			TextView title;
			TextView content;
			ImageView img;
			TextView date;
		}
		
		/**
		 * Swaps in a new list; the caller still has to call notifyDataSetChanged.
		 */
		public void setList(List<CheckWorkItem> list,int fragPosition) {
	         this.list = list;
	         this.fragPosition = fragPosition;
        }  
		
		
        /**
         * addList and clearList change the current list in place, which is checkWorkList when
         * onPostExecute made the adapter.
         */
        public void addList(List<CheckWorkItem> list) {
	        this.list.addAll(list);
        }
        
        public void clearList() {
	        this.list.clear();
        } 
        
        public List<CheckWorkItem> getList() {
	         return list;
        } 
        
        public int getFragPosition() {
	         return fragPosition;
        } 
        
        public void setFragPosition(int fragPosition) {
	         this.fragPosition = fragPosition;
        }
        
        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key presses stop here; only back does anything, by
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking starts on resume and stops on pause.
		MobclickAgent.onResume(this);//友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟
	}
	
	/**
	 * Fetches one page, and flag decides how onPostExecute merges it. doInBackground returns null
	 * when there is no network or the connection times out, an empty map on other request
	 * failures, and otherwise a map whose result is either true with the server's object or false.
	 */
	private class GetDataTask extends AsyncTask<Object, Integer, Object> {
		private String flag;
		public GetDataTask(String flag){
			this.flag = flag;
		}

		// 在doInBackground()中执行后台任务，此方法不能更新UI
		
		@Override
		protected Object doInBackground(Object... arg0)
		{
		  Map<String, Object> m = null ;
			
		  // With no network, only the NetError message is sent and m stays null.
		  if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){//先查网
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				handler.sendMessage(msg);             
			}else {
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			m = new HashMap<String, Object>();
			HttpClient httpClient = new DefaultHttpClient();
			// The saved JSESSIONID goes out as a Cookie header; when none is saved, the header
			// carries an empty value.
			SharedPreferences settings = getSharedPreferences("cookie", Context.MODE_PRIVATE);
			String sessionId=settings.getString("JSESSIONID", "");
			//设置超时时间
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			// The 5000 ms limit set above covers connecting only; going over it ends in the
			// ConnectTimeoutException branch.
			String SERVER_URL = "https://saas-server.example/saas/moble/queryAttList.action";
		    HttpPost httppost = new HttpPost(SERVER_URL);
		    httppost.setHeader("Cookie", "JSESSIONID="+sessionId );		    
		    HttpResponse response;
			try{
				
				// Form body, UTF-8, like pageIndex=2&userId=..&entId=..; userId and entId are sent
				// only when both are non-empty.
				List<NameValuePair> params1 = new LinkedList<NameValuePair>();			    
			    params1.add(new BasicNameValuePair("pageIndex",pageIndex+""));
			    if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(entId)){
				    params1.add(new BasicNameValuePair("userId",userId));
				    params1.add(new BasicNameValuePair("entId", entId));
			    }
				httppost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));	
		
				response = httpClient.execute(httppost);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				bundle.putBoolean("timeout", true);
				msg.setData(bundle);
				handler.sendMessage(msg);  
				// Returning null means only the handler's timeout toast shows.
				return null;
			} catch (Exception e) {
				// Other failures return the empty map, so onPostExecute finds no result and shows
				// 数据加载失败 after the handler's toast.
				e.printStackTrace();
				bundle.putBoolean("otherException", true);
				msg.setData(bundle);
				handler.sendMessage(msg);  
				return (Object)m;
			}

		    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
		    	String strResult = null;
		    	try{
			    	strResult = EntityUtils.toString(response.getEntity(), "utf-8");
			    	System.out.println(pageIndex);
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	m.put("result", false) ;
			    	return (Object)m;
			    }
							
		    	// Gson turns the body into a Map. A body that fails to parse leaves f false, which
		    	// gives result false.
		    	Gson gson = new Gson();
		    	Map<String, Object> map=null;
		    	Boolean f=false;
		    	try{
		    		map = gson.fromJson(strResult,new TypeToken<Map<String, Object>>() {}.getType()) ;
		    		f=(Boolean) map.get("result");
		    	} catch (Exception e) {
			    	e.printStackTrace();
			    }
				if(f){
					// object is the nested map holding attList and total.
					Map<String, Object> re = (Map<String, Object>) map.get("object");
					m.put("result", true) ;
					m.put("object", re) ;
				}else {
					m.put("result", false) ;
				}
		    } else {
		    	m.put("result", false) ;
		    }
			}
			return (Object)m;
		}

		// 后台操作后执行，这里可以更新UI
		@Override
		protected void onPostExecute(Object obj) {
			// Runs on the UI thread after every task, so the lock, the dialog and the refresh
			// indicator are released whatever happened.
			lock = 0;
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			if(obj!=null){
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)obj ;
				Boolean result = (Boolean)map.get("result");
				if(result!=null && result){
					Map<String, Object> m1 = (Map<String, Object>)map.get("object");
					// No object means no rows. Append reports the last page, while load and
					// refresh empty the list and show the nonum hint.
					if(m1==null)
					{
						if("append".equals(flag))
						{
							Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
						}
						else
						{
							//无新信息时清空列表
							if(checkWorkList!=null&&checkWorkList.size()>0){
								checkWorkList.clear();
								mAdapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete(); 
							}
							((TextView) findViewById(R.id.nonum)).setVisibility(View.VISIBLE);
						}
					}
					else
					{
					// Every attList entry must carry locx, locy, signAddress and signTime, since
					// toString is called on each; picUrl is optional. Content becomes
					// 签到人-name:address, the text the detail screen later splits.
					List muMessageHelpList= (List) m1.get("attList");		
						List<CheckWorkItem> list = new ArrayList<CheckWorkItem>();
						if(muMessageHelpList!=null&&muMessageHelpList.size()>0){
							
							Iterator iterator = muMessageHelpList.iterator();
							while(iterator.hasNext()){
								
								CheckWorkItem item = new CheckWorkItem() ;
								Map<String, Object> m= (Map<String, Object>) iterator.next();
								item.setLocx(m.get("locx").toString());
								item.setLocy(m.get("locy").toString());
								item.setContent("签到人-"+m.get("name")+":"+m.get("signAddress").toString());
								item.setDate(m.get("signTime").toString());
								if(m.get("picUrl")!=null){
									item.setImgsrc(m.get("picUrl").toString());
								}
								list.add(item);
							}
						}
						//获得总页数
						Double d=(Double) m1.get("total");
						totalPage=(int) d.intValue();
						//更新
						if(flag.equals("append") && mAdapter!=null){
							checkWorkList.addAll(list);
							mAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete(); 
						}else if(flag.equals("refresh") && mAdapter!=null){
							if(checkWorkList!=null){
								checkWorkList.clear();
								checkWorkList.addAll(list);
							}
							mAdapter.notifyDataSetChanged();
							
							//无数据时显示提示
							TextView tv =(TextView) findViewById(R.id.nonum);
							if(checkWorkList==null||checkWorkList.size()==0){
								tv.setVisibility(View.VISIBLE);
							}else{
								tv.setVisibility(View.GONE);
							}
						}else{
							// This branch takes the first load and any refresh or append that
							// arrives before an adapter exists. The adapter and the click listener
							// are built only when this page has rows; otherwise the hint is shown.
							checkWorkList = list ;
							//无数据时显示提示
							TextView tv =(TextView) findViewById(R.id.nonum);
							if(checkWorkList==null||checkWorkList.size()==0){
								tv.setVisibility(View.VISIBLE);
							}else{
								tv.setVisibility(View.GONE);
								//要使用 ListView.
								ListView listView = mPullRefreshListView.getRefreshableView();
								registerForContextMenu(listView);
								mAdapter=new CheckWorkListAdapter(CheckWorkListActivity.this,checkWorkList);
								listView.setAdapter(mAdapter);					
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
										// Subtracts one because the refreshable ListView counts a
										// header row ahead of the items. checkWorkList is read at
										// click time, so it reflects the latest refresh or append.
										CheckWorkItem oneItem = checkWorkList.get(position-1);					
										if(oneItem==null)
										{
											Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
										}
										else
										{
											String locx=oneItem.getLocx();
											String locy=oneItem.getLocy();
												
											// Passes the coordinates as strings and the content as
											// poi_result, the keys the detail screen reads.
											Intent i = new Intent(CheckWorkListActivity.this,CheckWorkDetailActivity.class);
											i.putExtra("poi_result", oneItem.getContent());
											i.putExtra("locx", locx);
											i.putExtra("locy", locy);
											CheckWorkListActivity.this.startActivity(i);
										}
									}
									
								});
							}
						}
					}
					
				}else{
					// Reached when result is false or missing, including the empty map from a
					// failed request.
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
