/*
 * Shows a paged, pull-to-refresh list of repair questions fetched from the server. Each
 * GetDataTask posts the current pageIndex with the stored JSESSIONID cookie and parses the JSON
 * reply with Gson into maps. Its onPostExecute then merges the page into questionlist according to
 * its load, refresh or append mode. Network, timeout and other request failures are reported
 * through handler, which shows them on the UI thread. The fields pageIndex, totalPage and lock
 * coordinate paging between the scroll listener and the task. SimpleListAdapter renders each
 * question map, reusing a cached thumbnail file when one is present.
 */
package com.pridelia.mb.repair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import org.apache.http.util.EntityUtils;

/**
 * 问题列表
 * 
 */
public class QuestionListActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private TextView repair_add;
	/**
	 * Holds the question maps of every loaded page; SimpleListAdapter reads the same list, so
	 * in-place changes must be followed by notifyDataSetChanged.
	 */
	private List questionlist = null;
	private String flag = "";
	/**
	 * Set to 1 while an append request is in flight and reset in onPostExecute, so reaching the
	 * list bottom again does not start a second append.
	 */
	private int lock = 0;
	/**
	 * 1-based page to request; refresh and load reset it to 1, append increments it, and every
	 * failed append decrements it back.
	 */
	private int pageIndex = 1;
	/**
	 * Page count taken from the server's total field; appending is allowed only while pageIndex is
	 * below it.
	 */
	private int totalPage = 0;
	private BaseAdapter mAdapter = null;
	Dialog mLoading;
	/**
	 * Parses the server's createTime; dateFormat2 reformats the parsed date to minute precision
	 * for display.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		SysApplication.getInstance().addActivity(this);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(0, 0, View.GONE, 0, View.GONE);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v){
						finish();
						// 返回动画
						backAnim(); 
					}
				});
		
		commonTitleBarView.setLeftText(R.string.app_repair_mine);
		commonTitleBarView.setRightText(R.string.app_repair_add);
		mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
		
		commonTitleBarView.getRightClickableArea().setOnClickListener(
				addQuestionListener);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.questList);
		
		// Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
            	String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refresh restarts paging from the first page; clearing totalPage blocks appends
                // until the reply sets it again.
                pageIndex = 1;//设置当前页
                totalPage = 0;
                new GetDataTask("refresh").execute();
            }
        });

		mPullRefreshListView
        .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				 // 数据区块到达最底部进行处理
				if (lock != 1 && pageIndex < totalPage) {
					lock = 1;
					pageIndex = pageIndex + 1;
					Toast.makeText(getApplicationContext(), "正在加载",
							Toast.LENGTH_SHORT).show();
					new GetDataTask("append").execute();
				}
			}
        });
		
		
		// The dialog is dismissed either by onPostExecute or by the handler when the request
		// fails.
		mLoading.show();
		// 向服务器发送请求（获取查询结果）
		new GetDataTask("load").execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
       	 finish();
        }
        // Back is consumed after finishing the activity; other keys fall through to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// 加载绘制数据列表 - 开始
		pageIndex = 1;
		// Returning to this screen reloads from page 1 in load mode, which replaces questionlist
		// and rebuilds the adapter when the reply has items.
		mLoading.show();
		//重新配置列表
		new GetDataTask("load").execute();
	}
	
	
	private class GetDataTask extends AsyncTask {
		/**
		 * One of load, refresh or append; selects how onPostExecute merges the reply and whether a
		 * failure rolls pageIndex back.
		 */
		private String flag;
		
		public GetDataTask(String flag){
			this.flag = flag;
		}
		
		/**
		 * Runs off the UI thread and returns a map with a Boolean result and, on success, the
		 * server's object map. It returns null when there is no network or the request throws,
		 * after posting the reason to handler.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// 连接服务端
			Map result = null;
			if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				result = new HashMap();
				// The session id is read from the cookie preferences file and sent as a Cookie
				// header with the request.
				String sessionId = getSharedPreferences("cookie",
						Context.MODE_PRIVATE).getString("JSESSIONID", "");

				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				HttpPost httppost = new HttpPost(
						"https://app.example/saas/moble/getAllQuestionList.action");
				httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);

				HttpResponse response;
				try {
					List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
					// The only form field is the page number, sent as a UTF-8 encoded string.
					params1.add(new BasicNameValuePair("pageIndex", pageIndex
							+ ""));
					httppost
							.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
					response = httpClient.execute(httppost);
				} catch (ConnectTimeoutException e) {
					// Each early exit shuts the client down and flags the failure type in the
					// bundle for handler.
					e.printStackTrace();
					httpClient.getConnectionManager().shutdown();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					httpClient.getConnectionManager().shutdown();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return null;
				}

				// A non-200 status, an unreadable body or a result flag other than true yields
				// result false, which onPostExecute shows as a load failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonStr = "";
					try {
						jsonStr = EntityUtils
								.toString(response.getEntity(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
						result.put("result", false);
						httpClient.getConnectionManager().shutdown();
						return result;
					}
					
					//解析json数据
					Gson gson = new Gson();
					Map map = null;
					Boolean f = false;
					try {
						// Gson maps JSON numbers in an untyped map to Double, which is why total
						// and id are later read as Double.
						map = gson.fromJson(jsonStr,
								new TypeToken<Map<String, ?>>() {}.getType());
						f = (Boolean) map.get("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (f) {
						Map re = (Map) map.get("object");
						result.put("result", true);
						result.put("object", re);
					} else {
						result.put("result", false);
					}
				} else {
					result.put("result", false);
				}
				// Each task creates its own client, so its connection manager is shut down before
				// returning.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Runs on the UI thread after the task, including the null result of a failed request,
			// so the lock, dialog and refresh indicator are reset first.
			lock = 0;
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			if(obj != null){
				Map map = (Map) obj;
				Boolean result = (Boolean) map.get("result");
				if (result != null && result) {
					Map m1 = (Map) map.get("object");
					// A successful reply without object means no data: in append mode the page
					// counter rolls back, otherwise the list is emptied and the info view shown.
					if (m1 == null) {
						// 追加时没有更多数据则进行提示
						if ("append".equals(flag)) {
							pageIndex--;
							Toast.makeText(getApplicationContext(),
									"已经是最后一页了", Toast.LENGTH_SHORT)
									.show();
						} else {
							if(questionlist != null && mAdapter != null){ 
								questionlist.clear();
								mAdapter.notifyDataSetChanged();
							}
							// 无数据时显示提示
							TextView tv = (TextView) findViewById(R.id.info);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						List list = (List) m1.get("list");
						Double d = (Double) m1.get("total");
						// total is the page count that the scroll listener compares with
						// pageIndex.
						totalPage = d.intValue();
						
						// Append needs an existing list and adapter, and refresh needs an adapter;
						// otherwise the load branch replaces the list, which also covers a refresh
						// before any adapter exists.
						if(flag.equals("append") && questionlist != null && mAdapter != null){
							questionlist.addAll(list);
							mAdapter.notifyDataSetChanged();
						}else if(flag.equals("refresh") && mAdapter != null){
							if(questionlist != null){ 
								questionlist.clear();
								questionlist.addAll(list);
							}
							mAdapter.notifyDataSetChanged();
							// 无数据时显示提示
							TextView tv = (TextView) findViewById(R.id.info);
							if (questionlist == null
									|| questionlist.size() == 0) {
								tv.setVisibility(View.VISIBLE);
							} else {
								tv.setVisibility(View.GONE);
							}
						}else if(flag.equals("load") || mAdapter == null || questionlist == null){
							// The adapter and click listener are created only when the reply has
							// items, so an empty first load leaves mAdapter null and the next
							// refresh lands here again.
							questionlist = list;
							 
							// 无数据时显示提示
							TextView tv = (TextView) findViewById(R.id.info);
							if (questionlist == null
									|| questionlist.size() == 0) {
								tv.setVisibility(View.VISIBLE);
							} else {
								tv.setVisibility(View.GONE);

								ListView listView = mPullRefreshListView.getRefreshableView();
								registerForContextMenu(listView);
								// construct the adapter with data:
								mAdapter = new SimpleListAdapter(questionlist);
								listView.setAdapter(mAdapter);

								listView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// position is shifted down by one before indexing;
												// for example position 1 opens the first question.
												Map oneItem = (Map) questionlist
														.get(position - 1);
												if (oneItem == null) {
													Toast
															.makeText(
																	getApplicationContext(),
																	"获取问题条目失败！",
																	Toast.LENGTH_SHORT)
															.show();
												} else {
													// The id arrives as a Double from Gson and is passed
													// to the detail screen as a string, together with a
													// msgFlag naming this list.
													int questionId = ((Double) oneItem
															.get("id"))
															.intValue();
													Intent intent = new Intent(
															QuestionListActivity.this,
															QuestionDetailActivity.class);
													intent
															.putExtra(
																	"questionId",
																	questionId
																			+ "");
													intent.putExtra(
															"msgFlag",
															"questionlist");
													startActivity(intent);
												}
											}
										});
							}
							
						}
						
					}
				} else {
					// A failed append rolls pageIndex back so the same page is requested next
					// time.
					if ("append".equals(flag)) {
						pageIndex--;
					}
					Toast.makeText(getApplicationContext(), "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else if ("append".equals(flag)) {
				// A null result means the handler already reported the failure; only the page
				// counter is rolled back.
				pageIndex--;
			}
		}
	}

	/**
	 * Created on the UI thread, so messages posted from doInBackground are handled there. It
	 * dismisses the loading views and shows one toast, checking NetError, then timeout, then
	 * otherException.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(getApplicationContext(),
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT)
						.show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast
							.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
									Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle
							.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(getApplicationContext(), "连接失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	/**
	 * Opens MyProblemActivity from the title bar's right area.
	 */
	private View.OnClickListener addQuestionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(QuestionListActivity.this,
					MyProblemActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 数据显示适配器
	 * 
	 */
	class SimpleListAdapter extends BaseAdapter {
		/**
		 * The same list object as questionlist, so changes made there show here after
		 * notifyDataSetChanged.
		 */
		private List questions;

		public SimpleListAdapter(List list) {
			this.questions = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and cached in a ListViewItem tag for reuse
			// by recycled rows.
			ListViewItem li = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.one_question_list, null);
				li = new ListViewItem();
				ImageView iv1 = (ImageView) convertView
						.findViewById(R.id.stateView);
				TextView tv1 = (TextView) convertView
						.findViewById(R.id.createView);
				TextView tv2 = (TextView) convertView
						.findViewById(R.id.contentView);
				TextView tv3 = (TextView) convertView
						.findViewById(R.id.questionId);
				ImageView iv2 = (ImageView) convertView.findViewById(R.id.image);
				li.textView1 = tv1;
				li.textView2 = tv2;
				li.textView3 = tv3;
				li.imageView1 = iv1;
				li.imageView2 = iv2;
				convertView.setTag(li);
			} else {
				li = (ListViewItem) convertView.getTag();
			}

			Map map = (Map) questions.get(position);
			
			// state arrives as a numeric string; the values 0 to 6 each select a status icon.
			int questState = Integer.parseInt((String) map.get("state"));
			if (questState == 0) {
				li.imageView1.setImageResource(R.drawable.rnew);
			} else if (questState == 1) {
				li.imageView1.setImageResource(R.drawable.rapprove);
			} else if (questState == 2) {
				li.imageView1.setImageResource(R.drawable.rassign);
			} else if (questState == 3) {
				li.imageView1.setImageResource(R.drawable.rrepair);
			} else if (questState == 4) {
				li.imageView1.setImageResource(R.drawable.rcomplete);
			} else if (questState == 5) {
				li.imageView1.setImageResource(R.drawable.rrefuse);
			} else if (questState == 6) {
				li.imageView1.setImageResource(R.drawable.rce);
			}
			
			try {
				// The stored createTime pattern is reformatted to date plus hours and minutes; on
				// ParseException the stack trace is printed and the date text is not set.
				Date createDate = dateFormat1.parse((String)map
						.get("createTime"));
				li.textView1.setText(dateFormat2.format(createDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String content = (String) map.get("content");
			// Content longer than 20 characters is cut: 25 characters show as the first 20 plus an
			// ellipsis.
			if(content != null && content.length() > 20){
				 
				li.textView2.setText(content.substring(0, 20) + "...");
			}else{
				li.textView2.setText(content);
			}
			
			Double dou = (Double) map.get("id");
			li.textView3.setText(dou.intValue() + "");

			String picPath = (String) map.get("filepath");
			if (picPath != null) {
				// Derives the thumbnail name: a path ending in /photos/a1.jpg gives a1_mini.jpg,
				// looked up in the app's files directory; if that file is missing, ImageLoader
				// loads picPath into the image view.
				int i = picPath.lastIndexOf("/");
				int j = picPath.lastIndexOf(".");
				String suffix = picPath.substring(j);
				String fileName = picPath.substring(i+1, j) + "_mini" + suffix;
     
				String fullPath = getFilesDir() + "/" + fileName;
                File file = new File(fullPath);
                if(!file.exists()){
                	ImageLoader imageLoader = new ImageLoader(getApplication());
    				imageLoader.loadImage(picPath, li.imageView2);
                }else{
                	Bitmap bm = BitmapFactory.decodeFile(fullPath);
    				li.imageView2.setImageBitmap(bm);
                }
			} else {
				// Rows without filepath clear the image so a recycled row does not keep another
				// question's picture.
				li.imageView2.setImageBitmap(null);
			}
			return convertView;
		}

		/**
		 * Holder for the views of one row.
		 */
		class ListViewItem {
			public ImageView imageView1;
			public ImageView imageView2;
			public TextView textView1;
			public TextView textView2;
			public TextView textView3;

		}
	}
}
