/*
 * Shows a paged message timeline in a pull-to-refresh list, fetching each page from a server and
 * mirroring it into a local cache through cacheManager. GetDataTask loads a page in the
 * background, or falls back to the cache when there is no network, and its onPostExecute replaces
 * or extends msgList, builds MsgListAdapter and wires tapping, long-press delete and link-based
 * navigation. MsgListAdapter renders each message with badges, approver rows, journal fields,
 * attendance photos, replies and a like button, and writes new replies and likes into the row's
 * map and the cache. Errors and unread counts go to handler, while the @ receiver tree comes from
 * selectReceiver through spHandler.
 */
package com.pridelia.mb.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.approve.ApplyDetailActivity;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.attendance.JournalDetailActivity;
import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.contacts.ContactorActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.main.ActionItem;
import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.main.TitlePopup;
import com.pridelia.mb.main.Welcome;
import com.pridelia.mb.repair.ImageListActivity;
import com.pridelia.mb.repair.QuestionDetailActivity;
import com.pridelia.mb.repair.WorkerDetailActivity;
import com.pridelia.mb.share.ReplyDetailInfoActivity;
import com.pridelia.mb.utils.CacheManager;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.StringUtil;
import com.pridelia.mb.view.NoScrollListView;
import com.pridelia.mb.view.SelectReceiversDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.saas.mainpage.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

/**
 * Fragment whose page state (pageIndex, totalPage, lock) is shared between the scroll listener on
 * the main thread and GetDataTask, and whose msgList is the same list instance that MsgListAdapter
 * renders.
 */
public class TimelineFragment extends BaseFragment{

	private static final String TAG = TimelineFragment.class.getName();
	Activity activity;
	private ImageView msg_img_notload;
	private String flag = "";
	/**
	 * Guards against overlapping "append" loads: set to 1 just before an append task starts and
	 * reset to 0 in onPostExecute, so only one page load can run from the scroll listener at a
	 * time.
	 */
	private int lock = 0;// init lock = 0; lock=1 forbid load more
	/**
	 * One-based page number sent as the pageIndex form field; a refresh resets it to 1, an append
	 * increments it, and a failed append rolls it back.
	 */
	private int pageIndex = 1;// init pageIndex = 1
	/**
	 * Filled from the "total" value of each loaded page; pull-to-refresh and the delete flow reset
	 * it to 0.
	 */
	private int totalPage = 0;// init totalPage = 0
	/**
	 * Raw list of Gson maps, one per message; numbers inside these maps arrive as Double, which is
	 * why the code below casts ids and counts to Double.
	 */
	private List msgList;
	private BaseAdapter mAdapter = null;
	/**
	 * Parses server timestamps in the ISO-like pattern without zone, and also formats the local
	 * send time of a new reply in the same pattern.
	 */
	final SimpleDateFormat dateFormat1 = new SimpleDateFormat(// 把json里面的时间格式转换成我们想要的格式
			"yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
	// 上拉刷新
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private Dialog mLoading;
	private TextView nonum;

	// 存储@对象
	List<Node> nodes = new ArrayList<Node>();

	/**
	 * Written by the selectReceiver worker thread and read by spHandler on the main thread; if
	 * parsing fails it keeps its earlier value, but the message then carries result false and
	 * spHandler stops there.
	 */
	HttpNode httpNode=null;
	private TitlePopup titlePopup;
	private View msgview;
	
	//评论
	private EditText msg_reply_text;
	/**
	 * Kept so the watcher added by the previous reply-bar opening can be removed first; otherwise
	 * every opening would stack another watcher and one typed @ would start several receiver
	 * requests.
	 */
	private TextWatcher replyWatcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		// Saved before super so the listeners and task below can use the activity even where
		// getActivity() is not called.
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cacheManager is built with this fragment's handler, so it must exist before the first
		// GetDataTask runs, since the task reads and writes the cache.
		cacheManager = new CacheManager(getActivity(), handler);
		msgview = View.inflate(activity, R.layout.list_timeline, null);
		nonum = (TextView) msgview.findViewById(R.id.nonum);
		mLoading = LoadingDialog.createLoadingDialog(activity, "加载中...");
		mLoading.show();
		// 上拉刷新
		mPullRefreshListView = (PullToRefreshListView) msgview
				.findViewById(R.id.msgList);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Builds the "last updated" label from the current time in the device's
						// short date and time format.
						String label = DateUtils.formatDateTime(activity
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						pageIndex = 1;
						totalPage = 0;
						// 联网查询
						if (NetWorkUtils.isNetworkAvailable(activity)) {
							String session = getActivity().getSharedPreferences("cookie", 0).getString("JSESSIONID","");
							// 判断是否第一次进入
							if (TextUtils.isEmpty(session)) {
								Intent intent = new Intent(activity, Welcome.class);
								activity.startActivity(intent);
								getActivity().finish();
								return;
							}
						}
						// Runs even when offline; doInBackground then returns cached messages with
						// netError set.
						new GetDataTask("refresh").execute();// refresh
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Ignores repeated last-item callbacks while an append is still in flight.
						if (lock != 1) {
							CommUtils.showToast("正在加载...");
							if (!NetWorkUtils.isNetworkAvailable(activity)) {
								Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
							} else {
								String session = getActivity().getSharedPreferences("cookie", 0).getString("JSESSIONID","");
								// 判断是否第一次进入
								if (TextUtils.isEmpty(session)) {
									Intent intent = new Intent(activity, Welcome.class);
									activity.startActivity(intent);
									getActivity().finish();
								} else {
									// The lock goes up before pageIndex moves, so a second
									// callback cannot bump the page twice; for example a failed
									// load of page 3 returns pageIndex to 2 in onPostExecute.
									lock = 1;// lock
									pageIndex++;
									new GetDataTask("append").execute();// append
								}
							}
						}
					}
				});
		mLoading.show();
		// The first load uses "refresh", so it also sets up the list view's divider and adapter in
		// onPostExecute.
		new GetDataTask("refresh").execute();

		return msgview;
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Adds five popup entries in a fixed order; titlePopup must already be assigned before this is
	 * called.
	 */
	private void initTitleList() {
		titlePopup.addAction(new ActionItem(activity, "签到",
				R.drawable.slide_dot_current));
		titlePopup.addAction(new ActionItem(activity, "发申请",
				R.drawable.slide_dot_current));
		titlePopup.addAction(new ActionItem(activity, "发日志",
				R.drawable.slide_dot_current));
		titlePopup
				.addAction(new ActionItem(activity, "申报故障", R.drawable.slide_dot_current));
		titlePopup.addAction(new ActionItem(activity, "分享", R.drawable.slide_dot_current));
	}

	/**
	 * Fetches the organisation user tree on a worker thread for the @ picker. Connection failures
	 * go to handler as timeout or otherException flags; everything else goes to spHandler, which
	 * reads result and httpNode.
	 */
	public void selectReceiver() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				
				// Only the connect timeout is set (5000 ms); reading the response has no limit set
				// here.
				int TIMEOUT = 5000; // 超时时间
				int statusCodeOfHttpRequest = 200;

				SharedPreferences st = getActivity().getSharedPreferences("cookie", Context.MODE_PRIVATE);
				String session = st.getString("JSESSIONID", "");


				org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
				HttpResponse httpRs;
				try {
					// 创建请求
					HttpPost httppost;

					// 执行发送
					httppost = new HttpPost("https://server.example/saas/moble/showOrgUser.action");
					// The stored JSESSIONID is replayed as a cookie; an empty value sends
					// "JSESSIONID=" with nothing after it.
					httppost.setHeader("Cookie", "JSESSIONID=" + session);
					// 发送
					httpRs = httpClient.execute(httppost);
				}catch (ConnectTimeoutException e) {
					e.printStackTrace();
					data.putBoolean("timeout", true);
					msg.setData(data);
					handler.sendMessage(msg);
					httpClient.getConnectionManager().shutdown();
					return;
				}catch (Exception e1) {
					e1.printStackTrace();
					data.putBoolean("otherException", true);
					msg.setData(data);
					handler.sendMessage(msg);
					httpClient.getConnectionManager().shutdown();
					return;
				}


				// A separate Message and Bundle, so the error keys above never reach spHandler; a
				// Bundle without "result" is read there as success.
				Message message = new Message();
				Bundle dataA = new Bundle();
				// 如果消息请求成功
				statusCodeOfHttpRequest = httpRs.getStatusLine().getStatusCode();
				if (statusCodeOfHttpRequest== HttpStatus.SC_OK) {
					String jsonStr;
					try {
						// 服务器返回数据（JSON数据）
						jsonStr = EntityUtils.toString(httpRs.getEntity(),
								HTTP.UTF_8);

					} catch (Exception e) {
						Log.e("saas", String.valueOf(e.getMessage()));
						httpClient.getConnectionManager().shutdown();
						dataA.putBoolean("result", false);
						message.setData(dataA);
						spHandler.sendMessage(message);
						return;
					}
					// 将获得的数据转变为HttpNode
					Gson gson = new Gson();
					// Gson fills httpNode directly from the JSON; on a parse error result is set
					// to false, so spHandler shows an error instead of building a tree.
					try {
						httpNode = gson.fromJson(
								jsonStr, new TypeToken<HttpNode>() {
								}.getType());

					} catch (Exception e) {
						e.printStackTrace();
						dataA.putBoolean("result", false);
					}
				} else { // 没从服务器查到
					dataA.putBoolean("result", false);
				}
				// The client is shut down before the message goes out, on both the success and
				// non-200 paths.
				httpClient.getConnectionManager().shutdown();
				message.setData(dataA);
				spHandler.sendMessage(message);
			}

		}).start();
	}


	/**
	 * 获取数据
	 */
	private class GetDataTask extends AsyncTask{
		/**
		 * Selects the mode of this task: "refresh" replaces the list, "append" adds the next page,
		 * "load" tries the cache first; onPostExecute branches on the same value.
		 */
		private String flag;

		public GetDataTask(String flag) {
			super();
			this.flag = flag;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			Map result = null;
			// In "load" mode a non-empty cache is returned without a request; "total" is given as
			// 10.0, a Double, because onPostExecute casts it to Double the same way as Gson's
			// numbers.
			if (flag.equals("load")) {
				// 加载本地文件
				List list = new ArrayList();
				list = cacheManager.loadMsgCache();
				int msgListLength = list.size();
				if (msgListLength != 0) {
					result = new HashMap();
					Map mList = new HashMap();
					mList.put("list", list);
					mList.put("total", (double) 10);
					result.put("result", true);
					result.put("object", mList);
					result.put("netError", false);
					return result;
				}// else去联网
			}		
			// Offline, the cache is returned with netError true; if it is empty, object is null,
			// which onPostExecute treats as "no data" (empty view on refresh, last-page toast on
			// append).
			if(!NetWorkUtils.isNetworkAvailable(activity.getApplicationContext())) {
				List list = new ArrayList();
				list=cacheManager.loadMsgCache();//本地的msg数量
				result = new HashMap();
				if(list.size() != 0){
					Map mList = new HashMap();
					mList.put("list", list);
					mList.put("total", (double)10);
					result.put("result", true);
					result.put("object", mList);
					result.put("netError", true);
				}else{
					result.put("result", true);
					result.put("object", null);
					result.put("netError", true);
				}
				return result;
			}
			
			
			// msg and data are used only to report connection errors to handler; on success they
			// are replaced by a fresh pair for the unread count.
			Message msg = new Message();
			Bundle data = new Bundle();
			result = new HashMap();
			SharedPreferences st = activity.getSharedPreferences("cookie",
					Context.MODE_PRIVATE);
			String session = st.getString("JSESSIONID", "");

			int TIMEOUT = 5000; // 超时时间

			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);

			HttpPost httppost = new HttpPost("https://server.example/saas/moble/getAllMsg.action");
			httppost.setHeader("Cookie", "JSESSIONID=" + session);
			HttpResponse httpResponse = null;
			try {
				List<NameValuePair> nvps = new LinkedList<NameValuePair>();
				// pageIndex is read here on the background thread, after the scroll listener
				// already incremented it for an append.
				nvps.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
				httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				httpResponse = httpClient.execute(httppost);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				data.putBoolean("timeout", true);
				msg.setData(data);
				handler.sendMessage(msg);
				httpClient.getConnectionManager().shutdown();
				return null;
			}catch (Exception e1) {
				e1.printStackTrace();
				data.putBoolean("otherException", true);
				msg.setData(data);
				handler.sendMessage(msg);
				httpClient.getConnectionManager().shutdown();
				return result;
			}
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字符串
				String strResult = null;
				try {
					strResult = EntityUtils.toString(httpResponse
							.getEntity(), HTTP.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
					result.put("result", false);
					httpClient.getConnectionManager().shutdown();
					return result;
				}

				// 将获得的数据转变为map
				Gson gson = new Gson();
				Map map = null;
				Boolean resultJson = false;
				// The whole response becomes a map whose numbers are Double; if parsing fails,
				// resultJson stays false and the server-failure branch is taken.
				try {
					// 将json字符串转换成Map对象
					map = gson.fromJson(strResult,
							new TypeToken<Map<String, ?>>() {
							}.getType());
					resultJson = (Boolean) map.get("result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.put("netError", false);
				if (resultJson) {
					Map listData = (Map) map.get("object");// 分页的列表
					Object msgCount = map.get("msg");// 消息数量
					if (listData != null) {
						// 加入缓存
						if (!"append".equals(flag)) {
							cacheManager.clearMsgCache();
						}
						cacheManager.saveMsgCache((List) listData
								.get("list"));
						result.put("result", true);
						result.put("object", listData);
						// 改变MainActivity上面的红点
						msg = new Message();
						data=new Bundle();
						data.putString("showCount", msgCount.toString());
						msg.setData(data);
						msg.setTarget(handler);
						msg.sendToTarget();
					} else {
						result.put("result", true);
						result.put("object", null);
					}
				} else {
					result.put("result", false);
				}
			} else {
				result.put("result", false);
			}// 返回result用以传给onPostExecute()

			httpClient.getConnectionManager().shutdown();
			return result;
		}

		@Override
		protected void onPostExecute(Object object) {
			lock = 0; // 恢复lock
			// A failed or null append puts pageIndex back, so the next scroll to the end asks for
			// the same page again.
			if ("append".equals(flag) && (object == null || !Boolean.TRUE.equals(((Map) object).get("result")))) {
				pageIndex--;
			}
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();// 刷新完成，自动恢复mode
			if (object != null) {
				Map map = (Map) object;
				Boolean result = (Boolean) map.get("result");
				if (result != null && result) {
					Boolean netError = (Boolean) map.get("netError");
					Map dataMap = (Map) map.get("object");
					// With no data, an append only shows a last-page toast, while a refresh or
					// load clears any shown rows and reveals the empty-state text.
					if (dataMap == null) {
						if ("append".equals(flag)) {
							CommUtils.showToast("已经是最后一页了");
						} else {
							if (msgList != null && msgList.size() > 0) {
								msgList.clear();
								mAdapter.notifyDataSetChanged();
							}
							TextView tv = (TextView) msgview
									.findViewById(R.id.nonum);
							tv.setVisibility(View.VISIBLE);
						}

					} else {
						List list = (List) dataMap.get("list"); // 分页数据
						// total comes from Gson (or the cache path) as a Double and is truncated
						// to an int page count.
						Double d = (Double) dataMap.get("total");// 总页数
						totalPage = d.intValue();
						// 为了区分初始化和刷新和加载请求
						if (flag.equals("append")) {// 加载更多
							msgList.addAll(list);// 添加到后面
							mAdapter.notifyDataSetChanged();// 通知相关联的adapter，数据已经更新，及时更新view
						} else if (flag.equals("refresh")) {// 刷新
							// The real ListView inside the pull-to-refresh wrapper is fetched on
							// each refresh and given its divider and context-menu registration
							// before the adapter is attached.
							listView = mPullRefreshListView.getRefreshableView();// 获取真正的listView
							listView.setDivider(getResources().getDrawable(
									R.drawable.itembg));
							listView.setDividerHeight(15);
							registerForContextMenu(listView);
							// 进行数据的重新赋值
							if (msgList != null) {
								msgList.clear();
								msgList.addAll(list);
							}
							msgList = list;

							TextView tv = (TextView) msgview
									.findViewById(R.id.nonum);
							// An empty page returns early, before the click listeners below are
							// attached.
							if (msgList == null || msgList.size() == 0) {
								tv.setVisibility(View.VISIBLE);
								return;
							} else {
								mAdapter = new MsgListAdapter(msgList);
								mAdapter.notifyDataSetChanged();
								tv.setVisibility(View.GONE);
								listView.setAdapter(mAdapter);
							}
						} else if (flag.equals("load")) {
							// 初始化
							msgList = list;
							TextView tv = (TextView) msgview
									.findViewById(R.id.nonum);
							if (msgList == null || msgList.size() == 0) {
								tv.setVisibility(View.VISIBLE);
								return;
							} else {
								mAdapter = new MsgListAdapter(msgList);
								mAdapter.notifyDataSetChanged();
								tv.setVisibility(View.GONE);
							}
						}

						// 为ListView的每一列设置事件监听
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// 判断是否有网络连接
								if (!NetWorkUtils.isNetworkAvailable(activity)) {
									Toast.makeText(getActivity(),
											"连接失败，请检查您的网络!", Toast.LENGTH_SHORT)
											.show();
								} else {
									SharedPreferences sharedPreferences = getActivity()
											.getSharedPreferences("cookie",
													Activity.MODE_PRIVATE);
									String session = sharedPreferences
											.getString("JSESSIONID", "");

									// 判断是否第一次进入
									if (TextUtils.isEmpty(session)) {
										Intent intent = new Intent(activity,
												Welcome.class);
										activity.startActivity(intent);
										getActivity().finish();
									} else {
										Log.i(TAG, "进入点击事件");
										// The click position is one ahead of msgList, so position
										// 1 reads msgList[0]; the same offset is used in the
										// long-click handler.
										Map oneItem = (Map) msgList
												.get(position - 1);
										if (oneItem == null) {
											CommUtils.showToast("获取数据失败！");
										} else {
											Double msgId = (Double) oneItem
													.get("msgId");
											// msgId is a Gson Double, so 42.0 becomes "42" before
											// being marked read in the cache.
											cacheManager.setMsgRead(msgId
													.intValue() + "");
											String msgcontent =  (String) oneItem.get("content");
											String msgLink = (String) oneItem.get("appLink");
											String isshowLink = (String) oneItem.get("showLink");
											Log.i(TAG, "msgLink=" + msgLink);
											Log.i(TAG, "isshowLink=" + isshowLink);
											// Navigation happens only when showLink is "y"; the
											// app name is the text before the first "/" of appLink
											// and picks the target screen.
											if (msgLink != null
													&& !"".equals(msgLink) && isshowLink.equals("y")) {
												String app = msgLink.substring(
														0, msgLink.indexOf("/"));
												Log.i(TAG, "app=" + app);

												if ("approve".equals(app)) {// 打开审批详情
													// pageFlag is the text between the first "=" and the
													// first "&", and applyId is everything after the
													// last "=": "approve/x?pageFlag=wdsp&applyId=12"
													// gives "wdsp" and "12", so this screen opens as
													// "myapprove".
													String pageFlag = msgLink
															.substring(
																	msgLink.indexOf("=") + 1,
																	msgLink.indexOf("&"));
													String applyId = msgLink
															.substring(msgLink
																	.lastIndexOf("=") + 1);
													Intent intent = new Intent(
															activity,
															ApplyDetailActivity.class);
													intent.putExtra("applyId",
															applyId + "");
													if ("wdsp".equals(pageFlag)) { // 我的审批
														intent.putExtra(
																"pageFlag",
																"myapprove");
													} else if ("wdsq"
															.equals(pageFlag)) {// 我的申请
														intent.putExtra(
																"pageFlag",
																"myapply");
													}
													intent.putExtra("msgFlag", "msg");

													startActivity(intent);
												} else if ("repair".equals(app)) {//报修
													// currTab is the name of the first query parameter,
													// taken between "?" and the first "="; only when
													// that name is literally "currTab" does the question
													// screen open, and any other name opens the worker
													// screen in "wait" mode. questionId is the text
													// after the last "=".
													int eqIndex = msgLink.indexOf("=");
													int lastEqIndex = msgLink.lastIndexOf("=");
													int ereIndex = msgLink.indexOf("&");
													int qIndex = msgLink.indexOf("?");
													String questionId = msgLink.substring(lastEqIndex + 1);
													String currTab = msgLink.substring(qIndex+1,eqIndex);

													if("currTab".equals(currTab)){
														Intent intent = new Intent(
																activity,
																QuestionDetailActivity.class);
														intent.putExtra("questionId",questionId + "");
														intent.putExtra("msgFlag", "msg");
														startActivity(intent);
													}else{
														Intent intent = new Intent(
																activity,
																WorkerDetailActivity.class);
														intent.putExtra("questionId",questionId + "");
														intent.putExtra("pageFlag", "wait");
														intent.putExtra("msgFlag", "msg");
														startActivity(intent);
													}
												} else if ("journal".equals(app)) {
													// 查询日志编号
													int eqIndex = msgLink.indexOf("=");
													int lastEqIndex = msgLink.lastIndexOf("=");
													int ereIndex = msgLink.indexOf("&");
													String pageFlag = msgLink.substring(eqIndex + 1,ereIndex);
													String journalId = msgLink.substring(lastEqIndex + 1);
													Intent intent = new Intent(
															activity,
															JournalDetailActivity.class);
													intent.putExtra("rzId",journalId);
													if ("myjournal".equals(pageFlag)) {// 我的日志
														intent.putExtra("pageFlag","myjournal");
														intent.putExtra("state","0");
													} else if ("mycopy".equals(pageFlag)) {// 抄送给我的
														intent.putExtra("pageFlag","mycopy");
														intent.putExtra("state","0");
													} else if ("mydp".equals(pageFlag)) {// 我点评的日志
														intent.putExtra("pageFlag","mydp");
														intent.putExtra("state","0");
													}
													intent.putExtra("msgFlag", "msg");
													startActivity(intent);
												} else if ("atten".equals(app)) {// 考勤
													String locX = null;
													String locY = null;
													// 区分新版link和旧版link
													if(msgLink.indexOf("id=") == -1){
														int big = msgLink.indexOf("=");
														int big2 = msgLink.lastIndexOf("=");
														int big6 = msgLink.indexOf("&");									
														locX = msgLink.substring(big + 1, big6);
														locY = msgLink.substring(big2 + 1);
													}else{
														int big = msgLink.indexOf("?");
														String str = msgLink.substring(big);									
														String[] strS = str.split("&");
														locX = strS[1].substring(strS[1].indexOf("=")+1, strS[1].length());
														locY = strS[2].substring(strS[2].indexOf("=")+1, strS[2].length());
													}
													Intent intent = new Intent(
															activity,
															CheckWorkDetailActivity.class);
													intent.putExtra("locx", locX
															+ "");
													intent.putExtra("locy", locY
															+ "");
													intent.putExtra(
															"poi_result",
															msgcontent);
													startActivity(intent);
												} else if ("birth".equals(app)) {
													// 取link中第一个参数作为联系人编号
													int eqIndex = msgLink
															.indexOf("=");
													int ereIndex = msgLink
															.indexOf("&");
													String contactorId;
													if (ereIndex == -1) {
														contactorId = msgLink
																.substring(eqIndex + 1);
													} else {
														contactorId = msgLink
																.substring(
																		eqIndex + 1,
																		ereIndex);
													}
													Intent intent = new Intent(
															activity,
															ContactorActivity.class);
													intent.putExtra("userId",
															contactorId);
													startActivity(intent);
												} else if ("share".equals(app)) {
													// link
													// =share/toShareInfo.action?pageFlag=shareme&shareId=00002c9037699aac013769af29ee0003
													String[] strS = msgLink.split("=");
													String shareId = strS[strS.length - 1];// 分享编号
													String tmpstrS1 = strS[strS.length - 2];
													String pageFlag = tmpstrS1.split("&")[0];// 标签页
													Log.i(TAG, "msgLink=" + msgLink);
													// 进入详情
													Intent intent = new Intent(activity,ReplyDetailInfoActivity.class);
													intent.putExtra("shareId",Integer.parseInt(shareId));
													int tab = 1;
													if (pageFlag.equals("shareme")) {
														tab = 1;
													} else if (pageFlag.equals("myshare")) {
														tab = 2;
													} else if (pageFlag.equals("guidang")) {
														tab = 3;
													}
													Log.i(TAG, "shareId="+ shareId+ "pageFlag="+ tab);
													intent.putExtra("pageFlag",tab);
													getActivity().startActivity(intent);
												}
											}
										}
									}
								}

							}
						});
						// Returning false leaves every key event to the list's normal handling.
						listView.setOnKeyListener(new View.OnKeyListener() {

							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								return false;
							}
						});
						// Long-press asks for confirmation before deleting. Returning true
						// consumes the gesture, so the item click does not also fire.
						listView.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> adapterView, View view,
									final int position, long id) {
								Map item = (Map) msgList.get(position - 1);
								if (item == null) {
									CommUtils.showToast("获取数据失败！");
								} else {
									final Double msgId = (Double) item
											.get("msgId");
									CustomDialog.Builder builder = new CustomDialog.Builder(
											activity);
									builder.setTitle("提示");
									builder.setMessage("确定要删除该条消息？");
									builder.setNegativeButton("取消",
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}

											});
									builder.setPositiveButton("删除",
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// The row is removed locally first for instant
													// feedback, then deleted from the cache, and page 1
													// is reloaded so paging starts over from the
													// server's state.
													msgList.remove(position - 1);
													mAdapter.notifyDataSetChanged();
													Map m = new HashMap();
													m.put("msgId", "" + msgId);
													cacheManager
															.deleteOneMsg(m);
													pageIndex = 1;
													totalPage = 0;
													new GetDataTask("refresh")
															.execute();
												}
											});
									builder.create().show();
								}

								return true;
							}
						});
					}
				} else {
					CommUtils.showToast("数据加载失败");
				}
			}
		}
	}



	/**
	 * Adapter over the same list instance it is given, so changes made to msgList elsewhere appear
	 * after notifyDataSetChanged; each element must be a map shaped like the server's message
	 * objects.
	 */
	class MsgListAdapter extends BaseAdapter {

		private List msgs;

		public MsgListAdapter(List list) {
			msgs = list;
		}

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View onemsgview = convertView;
			// Rows are recycled, so every optional section below is hidden or reset on each bind;
			// otherwise a reused row would keep the previous message's layout.
			if (convertView == null) {
				onemsgview = LayoutInflater.from(
						activity.getApplicationContext()).inflate(
						R.layout.one_msg_list, null);// 下拉刷新与评论
			}
			// 采用新消息标记
			ImageView image = (ImageView) onemsgview.findViewById(R.id.image);

			Map oneMsgMap = (Map) msgs.get(position);
			
			// 显示新消息标记开始
			BadgeView badgeView = (BadgeView) onemsgview.getTag(R.id.image);
			if (badgeView == null) {
				badgeView = new BadgeView(getActivity());
				onemsgview.setTag(R.id.image, badgeView);
			}
			// A missing or empty sysMsgRead hides the badge, "1" shows the red unread badge, and
			// any other value shows the grey read badge.
			if("".equals(oneMsgMap.get("sysMsgRead")) || oneMsgMap.get("sysMsgRead") == null){
				// 无已读未读标识时不显示标记
				badgeView.setVisibility(View.GONE);
			}else if(oneMsgMap.get("sysMsgRead").equals("1")){
				// 标记为未读
				badgeView.setTargetView(image);
				badgeView.setBadgeMargin(5, 0, 0, 0);
				badgeView.setBackground(20, Color.parseColor("#d3321b"));
				badgeView.setText("未读");
				badgeView.setVisibility(View.VISIBLE);
			}else{
				// 标记为已读
				badgeView.setTargetView(image);
				badgeView.setBadgeMargin(5, 0, 0, 0);
				badgeView.setBackground(20, Color.parseColor("#999999"));
				badgeView.setText("已读");
				badgeView.setVisibility(View.VISIBLE);
			}
			final InputMethodManager imm= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			// ListView中各个组建
			final ImageView msgImage = (ImageView) onemsgview
					.findViewById(R.id.image);// 消息类型图片
			TextView msgtype = (TextView) onemsgview.findViewById(R.id.msgtype);// 消息类型
			TextView msguserName = (TextView) onemsgview
					.findViewById(R.id.msguser);// 发送人姓名

			final TextView msgcontent = (TextView) onemsgview
					.findViewById(R.id.msgcontent);// 信息内容(文本)

			TextView msgcreatetime = (TextView) onemsgview
					.findViewById(R.id.msgcreatetime);// 发信息的时间
			final TextView msgId = (TextView) onemsgview.findViewById(R.id.msgId);// 消息id
			// This field is overwritten on every bind, so after a scroll it points at the photo
			// view of whichever row was bound last.
			msg_img_notload = (ImageView) onemsgview.findViewById(R.id.msg_img_notload);//本地照片
			final ImageView msg_map = (ImageView) onemsgview.findViewById(R.id.msg_map);// 地图
			final NoScrollListView nl_work_sp_layout =(NoScrollListView)onemsgview.findViewById(R.id.nl_work_sp_layout);//补签审批列表
			//日志
			final LinearLayout work_rz_layout = (LinearLayout) onemsgview
					.findViewById(R.id.work_rz_layout);// 今日总结
			TextView tv_one_msg_list_todaysummary = (TextView) onemsgview
					.findViewById(R.id.tv_one_msg_list_todaysummary);// 今日总结
			TextView tv_one_msg_list_tomorrowplan = (TextView) onemsgview
					.findViewById(R.id.tv_one_msg_list_tomorrowplan);// 明日计划
			TextView tv_one_msg_list_xinde = (TextView) onemsgview
					.findViewById(R.id.tv_one_msg_list_xinde);// 心得体会
			TextView tv_one_msg_list_comment = (TextView) onemsgview
					.findViewById(R.id.tv_one_msg_list_comment);// 日志点评人
			TextView tv_one_msg_list_comment_content = (TextView) onemsgview
					.findViewById(R.id.tv_one_msg_list_comment_content);// 日志点评内容
			//日志end
			LinearLayout ll_work_sp_layout = (LinearLayout) onemsgview.findViewById(R.id.ll_work_sp_layout);//补签审批
			// Default state: approver list, journal block, photo and map hidden, with plain
			// content shown; the cases below turn on only what their message type needs.
			ll_work_sp_layout.setVisibility(View.GONE);
			work_rz_layout.setVisibility(View.GONE);
			msg_img_notload.setVisibility(View.GONE);
			msg_map.setVisibility(View.GONE);
			msgcontent.setVisibility(View.VISIBLE);
			// Gson's Double id is shown as an int; the same int becomes the tag of msg_bottom and
			// the reply rows for the send and like handlers.
			Double msgIdValue = (Double) oneMsgMap.get("msgId");
			msgId.setText(msgIdValue.intValue() + "");


			String applink = (String) oneMsgMap.get("appLink");
			// 不同消息类别显示不同提示语
			// 不同跳转信息link
			if (applink != null && !"".equals(applink)) {
				String app = applink.substring(0, applink.indexOf("/"));
				// 审批
				if ("approve".equals(app)) {
					msgImage.setBackgroundResource(R.drawable.shenpi);
					ll_work_sp_layout.setVisibility(View.VISIBLE);
					// Each approver becomes one SimpleAdapter row; the state is read through
					// toString so both 2 and "2.0" parse, and 0, 1 and 2 map to in-progress,
					// rejected and approved, while other values leave the result cell empty.
					List approverList = (List) oneMsgMap.get("approverList");
					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
					for (int k = 0; approverList != null
							&& k < approverList.size(); k++) {
						Map oneApprovalMap = (Map) approverList.get(k);
						HashMap<String,Object> map = new HashMap<>();
						int appState = Double.valueOf(Double.parseDouble(oneApprovalMap.get("state").toString())).intValue();
						
						if (appState==0){
							map.put("result", "审批中");
						}else if (appState==1){//0=待审批 1=拒绝 2=同意
							map.put("result", "拒绝");
						}else if (appState==2){
							map.put("result", "同意");
						}
						map.put("approverName", oneApprovalMap.get("name"));
						// The approval time is reparsed from the server pattern into "yyyy-MM-dd
						// HH:mm"; if parsing fails, approveDate is left out of the row map.
						if((String)oneApprovalMap.get("approdate") != null && !"".equals((String)oneApprovalMap.get("approdate"))){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							Date date;
							try {
								date = sdf.parse((String)oneApprovalMap.get("approdate"));
								map.put("approveDate",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}else{
							map.put("approveDate","");
						}
						listItem.add(map);
					}
					SimpleAdapter listItemAdapter=new SimpleAdapter(
							getActivity(), listItem,
							R.layout.one_approver_msg_list_item, new String[]{"result",
							"approverName", "approveDate"},
							new int[]{R.id.result, R.id.approverName,  R.id.approveDate});
					nl_work_sp_layout.setAdapter(listItemAdapter);

				} else if ("repair".equals(app)) {// 报修
					msgImage.setBackgroundResource(R.drawable.repair);

				} else if ("journal".equals(app)) {// 日志
					msgImage.setBackgroundResource(R.drawable.rz);
					msgcontent.setVisibility(View.GONE);
					work_rz_layout.setVisibility(View.VISIBLE);
					// A missing journal map is replaced by an empty one, so every field below
					// falls through to its placeholder text.
					Map oneJournalMap = (Map) oneMsgMap.get("oneJournalMap");
					if(oneJournalMap == null){
						Log.i("saas","oneJournalMap = null");
						oneJournalMap = new HashMap();
					}


					if(!TextUtils.isEmpty((String)oneJournalMap.get("jrzj"))){
						tv_one_msg_list_todaysummary.setText((String)oneJournalMap.get("jrzj"));
					}else{
						tv_one_msg_list_todaysummary.setText("暂无今日总结");
					}
					if(!TextUtils.isEmpty((String)oneJournalMap.get("mrjh"))){
						tv_one_msg_list_tomorrowplan.setText((String)oneJournalMap.get("mrjh")); 
					}else{
						tv_one_msg_list_tomorrowplan.setText("暂无明日计划");
					}
					if(!TextUtils.isEmpty((String)oneJournalMap.get("xdth"))){
						tv_one_msg_list_xinde.setText((String)oneJournalMap.get("xdth")); 
					}else{
						tv_one_msg_list_xinde.setText("暂无心得体会");
					}
					if(!TextUtils.isEmpty((String)oneJournalMap.get("pjrname"))){
						tv_one_msg_list_comment.setText("该日志由" + (String)oneJournalMap.get("pjrname") + "点评");//谁点评在日志在日志列表end
					}else{
						tv_one_msg_list_comment.setText("");
					}

					String dpcontent = (String)oneJournalMap.get("pjnr");
					if(dpcontent != null && !"".equals(dpcontent)){
						tv_one_msg_list_comment_content.setText(dpcontent);//点评内容在日志列表end
					}else{
						tv_one_msg_list_comment_content.setText("暂无点评");
					}
				} else if ("atten".equals(app)) {// 考勤
					msgImage.setBackgroundResource(R.drawable.kq);
					msg_map.setVisibility(View.VISIBLE);
					// The photo is skipped both when picUrl is null and when it is the literal
					// string "null".
					final String picUrl = (String) oneMsgMap.get("picUrl");
					// 加载考勤照片
					if(!"null".equals(picUrl) && picUrl != null){
						msg_img_notload.setTag(position);
						msg_img_notload.setVisibility(View.VISIBLE);
						ImageLoader imageLoader;
						//显示实现
						int lastUp = picUrl.lastIndexOf("/");
						int lastDot = picUrl.lastIndexOf(".");
						String suffix = picUrl.substring(lastDot);
						String pictureName = picUrl.substring(lastUp+1, lastDot);
						pictureName = pictureName + suffix;
						String filePath = activity.getFilesDir()+"/"+pictureName;//这个activity可能为空

						imageLoader = new ImageLoader(getActivity().getApplication());//这个activity可能为空
						imageLoader.setThumbnail(false);
						// Loads the full image (thumbnail mode off) into the photo view; a tap
						// opens ImageListActivity with a one-item list and paging turned off.
						imageLoader.loadImage(picUrl, msg_img_notload);

						//显示实现
						msg_img_notload.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								//原图显示
								List pics = new ArrayList();
								pics.add(picUrl);

								Intent intent = new Intent(activity, ImageListActivity.class);
								intent.putExtra("pics",(Serializable)pics);
								intent.putExtra("isPage", false);
								startActivity(intent);
							}
						});
					}
				} else if ("birth".equals(app)) {// 生日
					msgImage.setBackgroundResource(R.drawable.cake);
				}

			}

			// On a parse failure the time view keeps whatever text it had, which for a recycled
			// row is the earlier message's time.
			try {
				Date createDate = dateFormat1.parse((String) oneMsgMap
						.get("msgdate"));
				msgcreatetime.setText(dateFormat2.format(createDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			msgtype.setText("[" +(String) oneMsgMap.get("typeName")+ "]");
			msguserName.setText((String) oneMsgMap.get("name"));
			// 如果信息内容的长度大于20个字，则只显示20个字符和"..."组成的字符串。
			String content = (String) oneMsgMap.get("content");
			// Content longer than 20 characters is cut to its first 20 plus "...", so 25
			// characters become 20 followed by the dots.
			if (content != null && content.length() > 20)
				msgcontent.setText(content.substring(0, 20) + "...");
			else
				msgcontent.setText(content);


			// 点赞、分享
			TextView approveCount = (TextView) onemsgview
					.findViewById(R.id.msg_approve_count);
			TextView replyCount = (TextView) onemsgview
					.findViewById(R.id.msg_reply_count);
			// Counts arrive as Doubles like "3.0", so only the part before "." is shown and
			// negative values show as 0; a value without "." is shown as is.
			if(oneMsgMap.get("approveCount").toString().indexOf(".")>0){
				int approveCountNum = Integer.parseInt(oneMsgMap.get("approveCount").toString().substring(0,oneMsgMap.get("approveCount").toString().indexOf(".")));
				if(approveCountNum<0){
					approveCountNum = 0;
				}
				approveCount.setText(approveCountNum + "");
			}else{
				approveCount.setText(oneMsgMap.get("approveCount").toString());
			} 
			if(oneMsgMap.get("reply_count") != null){
				// reply_count is shown without its decimal part, so 4.0 shows as "4"; when the key
				// is absent, the view keeps its previous text.
				replyCount.setText(oneMsgMap.get("reply_count").toString().substring(0,oneMsgMap.get("reply_count").toString().indexOf(".")));
			}
			final LinearLayout msg_bottom = (LinearLayout) onemsgview
					.findViewById(R.id.msg_bottom);
			LinearLayout msg_reply = (LinearLayout) msg_bottom
					.findViewById(R.id.msg_reply_btn);// 评论
			LinearLayout msg_approve_line = (LinearLayout) msg_bottom
					.findViewById(R.id.msg_approve_line);// 点赞
			// The message id is stored on msg_bottom so the send handler (via the row's parents)
			// and the like handler (via v.getParent()) can recover it.
			msg_bottom.setTag(msgIdValue.intValue());

			//评论显示
			LinearLayout msg_list = (LinearLayout) onemsgview
					.findViewById(R.id.msg_list);
			List replyList = (List) oneMsgMap.get("replyList");

			// Reply rows are rebuilt on each bind, so old ones are removed first.
			msg_list.removeAllViews();

			// Opens the shared reply bar, found from the activity's content root, not from this
			// row. A null tag on the clicked view means the bottom comment button was used; a
			// tagged view is a reply row, and its R.id.reply_name tag prefills the reply with the
			// person's name.
			OnClickListener sendMsg = new OnClickListener() {
				@Override
				public void onClick(final View replyView) {
					if (!NetWorkUtils.isNetworkAvailable(activity)) {
						Toast.makeText(getActivity(), "连接失败，请检查您的网络!",
								Toast.LENGTH_SHORT).show();
					} else {
						ViewGroup vg = (ViewGroup) getActivity().getWindow()
								.getDecorView()
								.findViewById(android.R.id.content);
						View parent = vg.getChildAt(0);
						final LinearLayout msg_reply_line = (LinearLayout) parent
								.findViewById(R.id.msg_reply_line);

						msg_reply_line.setVisibility(View.VISIBLE);

						// Toggles the soft keyboard so it is shown for typing.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

						msg_reply_text = (EditText) msg_reply_line
								.findViewById(R.id.msg_reply_text);

						if (replyView.getTag() == null) {
							// 直接评论
							msg_reply_text.setHint("");
							msg_reply_text.setText("");
						} else {
							// 回复某人
							msg_reply_text.setText("回复@"
									+ replyView.getTag(R.id.reply_name) + "：");
							msg_reply_text.setSelection(msg_reply_text.getText().toString().length());
						}
						msg_reply_text.requestFocus();
						// 输入@时弹出接收人选择
						if (replyWatcher != null) {
							msg_reply_text.removeTextChangedListener(replyWatcher);
						}
						replyWatcher = new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
								Log.i("", "输入文字中的状态");
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								Log.i("", "输入文本之前的状态");
							}

							@Override
							public void afterTextChanged(Editable s) {
								Log.i(TAG, "输入文字后的状态");
								Log.i(TAG, "msg_reply_text.getText()="+msg_reply_text.getText().toString().trim());
								String content = msg_reply_text.getText().toString().trim();

								// Only a trailing "@" after trimming starts the receiver request,
								// so typing further characters after it does not repeat it.
								if (content.length() > 0) {// 输入文本不为空

									String contentFlag = content.substring(content.length()-1, content.length());
									if (contentFlag.equals("@")) {
										selectReceiver();
									}
								}

							}
						};
						msg_reply_text.addTextChangedListener(replyWatcher);
						Button send_msg = (Button) msg_reply_line
								.findViewById(R.id.send_msg);
						// The send listener is reattached on each opening, so it always acts on
						// the replyView and oneMsgMap of the row that opened the bar.
						send_msg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View v) {

								ViewGroup vg = (ViewGroup) getActivity()
										.getWindow().getDecorView()
										.findViewById(android.R.id.content);
								View rootView = vg.getChildAt(0);

								final LinearLayout msg_reply_line = (LinearLayout) rootView
										.findViewById(R.id.msg_reply_line);
								// The bar is hidden and its text read and cleared before any
								// processing, so the input is empty for the next reply.
								msg_reply_line.setVisibility(View.GONE);

								final EditText msg_reply_text = (EditText) msg_reply_line
										.findViewById(R.id.msg_reply_text);
								final String replyContent = msg_reply_text
										.getText().toString();
								msg_reply_text.setText("");

								LinearLayout msg_bottom = null;
								String msg_id = "";
								String replyerId_at = "";
								String replyerId = ""; 
								// 处理@的接收人

								// 所有@的接收人id
								StringBuffer sbBuffer_replyerids = new StringBuffer();//存储需要@的人
								// The text before the first full-width colon is split on "@" and
								// each part is matched against the picked nodes' names:
								// "@Ann@Bob：hi" gives ["", "Ann", "Bob"] and, if both were picked,
								// ids such as "3,5,".
								if (nodes != null && nodes.size() > 0) {
									String newContent = replyContent;// 用来处理显示
									String receverString = "";
									if(newContent.contains("：")){
										receverString = newContent.split("：")[0];
										if(!TextUtils.isEmpty(receverString)){
											String[] receiverNmaes = receverString.split("@");
											for (int i = 0; i < receiverNmaes.length; i++) {
												for (Node node : nodes) {
													if(node.getText().equals(receiverNmaes[i])){
														sbBuffer_replyerids.append(node.getValue()+",");
													}
												}
											}
										}

									}
								}	
								// Drops the trailing comma, so "3,5," becomes "3,5".
								if (sbBuffer_replyerids.length() > 0) {//处理@的接收人的格式
									replyerId_at = sbBuffer_replyerids
											.toString().trim();
									replyerId_at = replyerId_at.substring(0,
											replyerId_at.length() - 1);
								}

								// 回复的是第一回复人且@人

								if (replyView.getTag() == null) {
									// 定位在底部的回复按钮
									msg_bottom = (LinearLayout) ((RelativeLayout) replyView
											.getParent().getParent())
											.findViewById(R.id.msg_bottom);
									// For the bottom button, the row root is two parents up from
									// replyView, and the message id comes from msg_bottom's tag.
									msg_id = msg_bottom.getTag() + "";// 将获得的消息的id赋值给msg_id
									TextView replyTag_view = (TextView) ((RelativeLayout) replyView
											.getParent().getParent())
											.findViewById(R.id.reply_name);
									if (replyTag_view == null
											|| replyTag_view.getTag() == null) {
										// 直接评论
										if (TextUtils.isEmpty(replyerId_at)) {
											replyerId = "";
										} else {
											replyerId = replyerId_at;
										}
									} else {
										// 回复某人
										replyerId = (int)((Double)replyTag_view
												.getTag()).intValue()+ "";
										if (!TextUtils.isEmpty(replyerId_at)) {
											replyerId += "," + replyerId_at;
										}
									}
								} else {
									// A reply row carries the message id as its plain tag, set
									// when the row was bound.
									msg_id = replyView.getTag() + "";
									// The reply_name tag holds the replier's Double id from the
									// reply list, so the receiver list starts with that person and
									// then adds the @ ids.
									TextView replyTag_view = (TextView) replyView
											.findViewById(R.id.reply_name);
									if (replyTag_view == null
											|| replyTag_view.getTag() == null) {
										// 第一回复人直接评论
										if (TextUtils.isEmpty(replyerId_at)) {
											replyerId = "";
										} else {
											replyerId = replyerId_at;
										}
									} else {
										// 回复某人
										replyerId = (int)((Double)replyTag_view
												.getTag()).intValue()+ "";
										if (!TextUtils.isEmpty(replyerId_at)) {
											replyerId += "," + replyerId_at;
										}
									}
								}

								// The send time uses the server timestamp pattern so it can be
								// stored with the reply.
								final String sendTime = dateFormat1
										.format(new Date());

								SharedPreferences sharedPreferences = activity.getSharedPreferences("entId",
										Activity.MODE_PRIVATE);
								String replyUser = sharedPreferences.getString(
										"userName", "");
								String userId = sharedPreferences.getString(
										"userId", "");
								// 数据库中添加评论(本地持久化)
								if (TextUtils.isEmpty(replyerId)) {
									// With no explicit receiver, the reply goes to the message's
									// sender, whose id is read as a Double from the map.
									replyerId = (int)((Double) oneMsgMap.get("sender")).intValue()+"";
								} else {
									if (replyerId.endsWith(",")) {
										replyerId = replyerId.substring(0,
												replyerId.length() - 1);
									}
								}
								// Receiver ids pass through StringUtil.removerepeatedchar before
								// being stored; the picked nodes are cleared only when the cache
								// reports success, so a failed send keeps them.
								if (cacheManager.reply(msg_id, replyContent,
										replyUser, sendTime, StringUtil.removerepeatedchar(replyerId))) {
									// 清空nodes
									nodes.clear();
								}
								
								LinearLayout one_reply = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.one_reply, null);
								TextView reply_name = (TextView) one_reply.findViewById(R.id.reply_name);
								TextView reply_content = (TextView) one_reply.findViewById(R.id.reply_content);
								reply_name.setTag(userId);
								reply_name.setText(replyUser);
								reply_content.setText(replyContent);

								// The new reply is added to the row's map in the same [Double id,
								// name, content] shape that getView reads, so the redraw below
								// shows it without a reload.
								List replyList = (List) oneMsgMap.get("replyList");
								if (replyList == null) {
									replyList = new ArrayList();
									oneMsgMap.put("replyList", replyList);
								}
								List reply = new ArrayList();
								reply.add(Double.parseDouble(userId));
								reply.add(replyUser);
								reply.add(replyContent);
								replyList.add(reply);
								// From a reply row, the count already computed at bind time (shown
								// count + 1) is stored; from the bottom button, the shown count
								// plus one is used, so "4" becomes 5.0.
								if (replyView.getTag() != null) {
									Double reply_count = Double
											.parseDouble(replyView
													.getTag(R.id.reply_count) + "");
									oneMsgMap.remove("reply_count");
									oneMsgMap.put("reply_count", reply_count);
								} else {
									TextView msg_reply_count = (TextView) msg_bottom
											.findViewById(R.id.msg_reply_count);
									Double reply_count = Double
											.parseDouble(msg_reply_count.getText()
													+ "") + 1;
									oneMsgMap.remove("reply_count");
									oneMsgMap.put("reply_count", reply_count);
								}
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								// Redraws all rows from the updated maps.
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			};

			// Each reply row is tagged with the message id, the replier's name and the next reply
			// count (shown count + 1), which sendMsg reads when the row is tapped.
			if (replyList != null && replyList.size() > 0) {
				for (int k = 0; k < replyList.size(); k++) {
					List reply = (List) replyList.get(k);
					LinearLayout one_reply = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(R.layout.one_reply,
									null);
					one_reply.setPadding(10, 0, 10, 0);
					TextView msg_reply_count = (TextView) msg_bottom
							.findViewById(R.id.msg_reply_count);
					Double reply_count = Double.parseDouble(msg_reply_count
							.getText() + "") + 1;
					one_reply.setTag(msgIdValue.intValue());
					one_reply.setTag(R.id.reply_name, reply.get(1).toString()
							+ "");
					one_reply.setTag(R.id.reply_count, reply_count);

					SharedPreferences sharedPreferences = activity.getSharedPreferences("entId",
							Activity.MODE_PRIVATE);
					String userId = sharedPreferences.getString("userId", "");
					// The replier id is a Double turned into an int string, for example 7.0 to
					// "7", so it can be compared with the stored userId; the user's own replies
					// get a no-op click listener.
					if (!(((int)((Double)reply.get(0)).intValue()) + "").equals(userId)) {
						// sendMsg适合所有点评
						one_reply.setOnClickListener(sendMsg);
					} else {
						// 我的点评，不能回复
						one_reply.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
					// 处理评论人和内容
					TextView reply_name = (TextView) one_reply
							.findViewById(R.id.reply_name);
					TextView reply_content = (TextView) one_reply
							.findViewById(R.id.reply_content);
					reply_name.setTag((reply.get(0)));
					reply_name
							.setText(reply.get(1).toString() + ":");
					reply_content.setText(reply.get(2).toString());
					msg_list.addView(one_reply);
				}
			}

			// Touching a row closes the reply bar if it has focus and hides the keyboard;
			// returning false lets the touch continue to the list's click handling.
			onemsgview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LinearLayout msg_reply_line = (LinearLayout) v.getRootView()
							.findViewById(R.id.msg_reply_line); 
					EditText msg_reply_text = (EditText) msg_reply_line
							.findViewById(R.id.msg_reply_text);
					if (msg_reply_text.hasFocus()) {
						msg_reply_text.clearFocus();
						msg_reply_line.setVisibility(View.GONE);
					}
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}
			});
			
			msg_reply.setOnClickListener(sendMsg);

			// 检测本条消息是否已为当前用户点赞，用于设置图标
			Integer isApprove=null;
			if(oneMsgMap.get("isApprove") != null ){
				Double isApproveValue = Double.parseDouble(oneMsgMap.get("isApprove").toString());
				isApprove=isApproveValue.intValue();
				Log.e("TabFragment",isApproveValue.intValue()+"");
			}

			// An already liked message keeps the filled icon, and its click only warns when
			// offline.
			if (isApprove != null && 1 == isApprove) {
				ImageView approve_pic = (ImageView) msg_bottom
						.findViewById(R.id.msg_approve_pic);
				approve_pic.setImageResource(R.drawable.praise_yes2);
				msg_approve_line.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetWorkUtils.isNetworkAvailable(activity)) {
							Toast.makeText(getActivity(), "连接失败，请检查您的网络!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			} else {
				((ImageView) msg_bottom.findViewById(R.id.msg_approve_pic))
						.setImageResource(R.drawable.zan_no);
				msg_approve_line.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetWorkUtils.isNetworkAvailable(activity)) {
							Toast.makeText(getActivity(), "连接失败，请检查您的网络!",
									Toast.LENGTH_SHORT).show();
						} else {
							// The view is made unclickable first, so a quick second tap cannot
							// count the like twice before the redraw.
							v.setClickable(false);
							// 点赞
							ImageView msgApprovePic = (ImageView) v
									.findViewById(R.id.msg_approve_pic);
							RelativeLayout parent = (RelativeLayout) v
									.getParent().getParent();
							TextView approveCount = (TextView) v
									.findViewById(R.id.msg_approve_count);

							msgApprovePic.setImageResource(R.drawable.praise_yes2);

							// The liker text is updated in one of three ways: above 40 characters
							// the single digit just before the last "人" is taken as a count and
							// increased by one; a shorter non-empty text gets the user's name
							// added before the ending; an empty text becomes the user's name
							// alone.
							String names = oneMsgMap.get("approveName") == null ? "" : oneMsgMap.get("approveName").toString();
							if (names.length() > 40) {
								Integer count = Integer.parseInt(names.charAt(names.lastIndexOf("人") - 1) + "") + 1;
								Log.i(TAG, count + "");
								names = names.substring(0, names.lastIndexOf("人") - 2)
										+ count + "人觉得赞";
								// count为数量
							} else if (names.length() > 0) {
								
								String userName = getActivity().getSharedPreferences("entId", 0).getString("userName", "");
								names = names.substring(0,names.lastIndexOf("觉"))+ "," + userName + "觉得很赞";
							} else {
								String userName = getActivity().getSharedPreferences("entId", 0).getString("userName", "");
								names = userName + "觉得很赞";
							}
							
							oneMsgMap.remove("approveName");
							oneMsgMap.put("approveName", names);
							Log.e("TabFragment", "approveCount:"+approveCount.getText());
							// The new count is the shown number plus one, stored as a Double, and
							// isApprove becomes 1, so the redraw takes the already-liked branch.
							Double count = Double.parseDouble(approveCount.getText()+"")+1;
							oneMsgMap.remove("approveCount");
							oneMsgMap.put("approveCount", count);
							oneMsgMap.remove("isApprove");
							oneMsgMap.put("isApprove", 1);
							
							mAdapter.notifyDataSetChanged();

							// 数据库中添加点赞
							LinearLayout msgBottom = (LinearLayout) v
									.getParent();

							// v is the like area inside msg_bottom, so its parent's tag is the
							// message id given to the cache.
							cacheManager.approveAdd(msgBottom.getTag() + "");

						}
					}
				});
			}

			return onemsgview;
		}
	}

	/**
	 * Main-thread receiver for GetDataTask, selectReceiver and cacheManager messages; it dismisses
	 * the loading dialog on every message before acting on it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (mLoading != null) {
				mLoading.dismiss();
			}
			// Error flags are checked in a fixed order and only the first one set produces a
			// toast; the count and JSON handling below run only when none is set.
			if (data.getBoolean("NetError")) {
				Toast.makeText(
						activity.getApplicationContext(),
						"连接失败，请检查您的网络!",
						Toast.LENGTH_SHORT).show();
			} else if (data.getBoolean("timeout")) {
				Toast.makeText(
						activity.getApplicationContext(),
						"连接超时,请稍等片刻!",
						Toast.LENGTH_SHORT).show();
			} else if (data.getBoolean("otherException")) {
				Toast.makeText(
						activity.getApplicationContext(),
						"连接失败！",
						Toast.LENGTH_SHORT).show();
			} else if (data.getBoolean("loadFail")) {

				Toast.makeText(activity.getApplicationContext(),
								"获取数据出错！",
								Toast.LENGTH_SHORT).show();
			} else {// 无连接异常
				// 修改count数量
				if (data.getString("showCount") != null) {
					String msgCount = data.getString("showCount").toString();
					// The count arrives as a decimal string such as "3.0", so it is parsed as a
					// double and truncated to 3.
					MainActivity.showMessageCount((int) Double.parseDouble(msgCount));
				}
				
				// msg.obj, when present and not the "clearMsg" marker, must be a JSON string; its
				// "msg" is shown as a toast unless it equals "msgCount", in which case "object" is
				// taken as the new count.
				if (msg.obj != null && !"clearMsg".equals(msg.obj)) {
					Gson g = new Gson();
					Map m = g.fromJson((String) msg.obj,
							new TypeToken<Map<String, ?>>() {
							}.getType());

					// 导出给用户错误提示信息
					if (m.get("msg") != null && !"msgCount".equals(m.get("msg"))) {
						CommUtils.showToast(m.get("msg").toString());
					}
					if (m.get("object") != null
							&& "msgCount".equals(m.get("msg"))) {
						Double d = (Double) m.get("object");
						MainActivity.showMessageCount(d.intValue());
					}
				}
			}
		}
	};

	SelectReceiversDialog selectReceiversDialog;
	/**
	 * Builds the receiver tree from httpNode and shows the picker. A Bundle without "result"
	 * counts as success, and a new dialog is created only when none is showing, so repeated @
	 * input cannot stack dialogs.
	 */
	private Handler spHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (!data.getBoolean("result", true) || httpNode == null) {
				CommUtils.showToast("获取数据出错！");
				return;
			}
			TreeControl tc = new TreeControl();
			Node node = tc.getTree(httpNode,null);

			if (selectReceiversDialog==null||!selectReceiversDialog.isShowing()) {
				// The dialog gets the shared nodes list and the reply EditText, so picked
				// receivers end up where the send button reads them.
				selectReceiversDialog = new SelectReceiversDialog(getActivity(),
						R.style.MyDialog, node, "@范围",nodes,msg_reply_text);
				selectReceiversDialog.show();
			}
		}
	};

}
