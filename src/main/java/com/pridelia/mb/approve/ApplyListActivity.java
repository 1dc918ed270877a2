package com.pridelia.mb.approve;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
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

public class ApplyListActivity extends Activity {
	/**
	 * Category sent to the server and used to pick the highlighted button; the values shown here
	 * are myapply, myapprove, copy, ygd and set. onCreate overwrites this default with the intent
	 * extra, which may be null, so readers treat null or empty as myapply.
	 */
	private String pageFlag = "myapply";

	private ImageButton back_btn, add_apply;

	private TextView add, nonum;

	private Button myapply, myapprove, set;

	Dialog mLoading;

	private RelativeLayout setlist, showon;

	private ListView list;

	private BaseAdapter setMenuAdapter = null;

	/**
	 * Labels for the drop-down category menu, filled only on the first click of the set button
	 * (guarded by flg) and read back by position in the menu's item listener.
	 */
	List mlist = new ArrayList();

	boolean flg = false;

	/**
	 * Copied from the set field of the last successful response; if it is null or empty when the
	 * menu is first built, the settings entry is added.
	 */
	private String isset;

	private String flag = ""; // 当前标志

	/**
	 * Set to 1 by the scroll-to-end listener while an append runs, so repeated last-item callbacks
	 * don't advance pageIndex again; every task's onPostExecute resets it to 0.
	 */
	private int lock = 0;// 加上锁
	private int pageIndex = 1; // 默认当前页
	private int totalPage = 0; // 默认总页数
	private BaseAdapter mAdapter = null; // 数据适配

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: ADDAPPLY for the
	 * new-application screen, CHECTDETAI for the detail screen.
	 */
	private static final int ADDAPPLY = 3;
	private static final int CHECTDETAI = 4;

	/**
	 * Row maps shown by ApplyListAdapter, which holds this same list. Refresh and append change it
	 * in place and call notifyDataSetChanged, while a load replaces it along with a new adapter.
	 */
	private List applyList; // 申请列表

	private PullToRefreshListView mPullRefreshListView; // 下拉刷新控件

	/**
	 * 处理网络错误、超时及其他异常的提示
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread because the Handler is created with the activity there, so
			// the background task can post to it. It always dismisses the loading dialog and ends
			// the pull-refresh state, then shows a toast for the first true flag in the order
			// NetError, timeout, otherException.
			Bundle bundle = msg.getData();
			mLoading.dismiss();
			mPullRefreshListView.onRefreshComplete();
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {
				Toast.makeText(getApplicationContext(),
						"连接失败:\n1.请检查您的网络连接.\n2.请联系我们!",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					Toast.makeText(getApplicationContext(),
							"连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
				} else {
					boolean otherException = bundle.getBoolean("otherException");
					if (otherException) {
						Toast.makeText(getApplicationContext(), "连接失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apply_main_list);

		SysApplication.getInstance().addActivity(this); // 将当前activity加入到栈中

		Intent intent = getIntent();
		// May be null when the caller sets no extra; initView and the task both treat that as
		// myapply.
		pageFlag = intent.getStringExtra("pageFlag");
		mLoading = LoadingDialog.createLoadingDialog(ApplyListActivity.this,
				"正在加载中...");
		// Back can cancel the dialog but a touch outside cannot, so a stray tap doesn't hide it
		// while the first load runs.
		mLoading.setCancelable(true);
		mLoading.setCanceledOnTouchOutside(false);
		// 下拉刷新控件
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.applyList);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			// 下拉刷新监听
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then restarts from page 1
				// as a refresh, which keeps the existing adapter and swaps the list contents.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 1;
				totalPage = 0;
				new GetDataTask("refresh").execute(); // 下拉刷新执行刷新操作
			}
		});
		// 上拉加载更多的监听
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					// 加载更多
					@Override
					public void onLastItemVisible() {
						// Example: with pageIndex 1 the first callback sets lock and asks for page
						// 2. Later callbacks are ignored until onPostExecute clears lock, and a
						// failed append drops pageIndex back to 1.
						if (lock != 1) {
							lock = 1;
							pageIndex++;// 当前页加1
							CommUtils.showToast("正在加载");
							new GetDataTask("append").execute(); // 上拉加载执行加载操作
						}
					}
				});
		mLoading.show();
		// onPostExecute is posted to the main thread and can't run before onCreate returns, so the
		// views looked up in initView exist by then.
		new GetDataTask("load").execute(); // 先加载数据给适配器
		initView();
		initEvent();
	}

	public void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add_apply = (ImageButton) findViewById(R.id.add_apply);
		add = (TextView) findViewById(R.id.add);
		nonum = (TextView) findViewById(R.id.nonum);
		myapply = (Button) findViewById(R.id.myapply);
		myapprove = (Button) findViewById(R.id.myapprove);
		set = (Button) findViewById(R.id.set);
		setlist = (RelativeLayout) findViewById(R.id.setlist);
		list = (ListView) findViewById(R.id.list);
		showon = (RelativeLayout) findViewById(R.id.showon);

		// Highlights the button for the starting category; null or empty counts as myapply. Any
		// other value marks the set button and labels it with the matching menu text, and an
		// unknown value leaves the label unchanged.
		if (pageFlag == null || "".equals(pageFlag)
				|| "myapply".equals(pageFlag)) {
			myapply.setBackgroundResource(R.drawable.shape2);
		} else if ((pageFlag != null && "myapprove".equals(pageFlag))) {
			myapprove.setBackgroundResource(R.drawable.shape2);
		} else {
			set.setBackgroundResource(R.drawable.action_bar_list_button);
			myapply.setBackgroundResource(R.drawable.shape1);
			myapprove.setBackgroundResource(R.drawable.shape1);
			if ("copy".equals(pageFlag)) {
				set.setText("抄送我的");
			} else if ("ygd".equals(pageFlag)) {
				set.setText("已归档");
			} else if ("set".equals(pageFlag)) {
				set.setText("设置");
			}
		}
	}

	public void initEvent() {
		back_btn.setOnClickListener(backbtn);
		add_apply.setOnClickListener(addNewApply);
		add.setOnClickListener(addNewApply);
		showon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tapping the dimmed overlay closes the category menu without changing the
				// category.
				showon.setVisibility(View.GONE);
			}
		});

		// 我申请的
		myapply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without network, reports through the handler (which also dismisses the loading
				// dialog) and keeps the current category and rows.
				if (!NetWorkUtils
						.isNetworkAvailable(getApplicationContext())) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("NetError", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return;
				} else {
					// 8 is View.GONE; the empty-list text stays hidden until the new result
					// decides it.
					nonum.setVisibility(8);
					myapply.setBackgroundResource(R.drawable.shape2);
					myapprove.setBackgroundResource(R.drawable.shape1);
					set.setBackgroundResource(R.drawable.action_bar_list_button);
					set.setText("请选择分类");
					pageFlag = "myapply";
					// 重置申请列表参数
					pageIndex = 1;
					totalPage = 0;
					// Uses load rather than refresh, so onPostExecute builds a new adapter; no
					// loading dialog is shown for this switch.
					new GetDataTask("load").execute(); // 先加载数据给适配器
				}
			}
		});

		// 我审批的
		myapprove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirrors the myapply button with the roles swapped: selects myapprove and reloads
				// page 1 as a new load.
				if (!NetWorkUtils
						.isNetworkAvailable(getApplicationContext())) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("NetError", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return;
				} else {
					nonum.setVisibility(8);
					myapprove.setBackgroundResource(R.drawable.shape2);
					myapply.setBackgroundResource(R.drawable.shape1);
					set.setBackgroundResource(R.drawable.action_bar_list_button);
					set.setText("请选择分类");
					pageFlag = "myapprove";
					// 重置申请列表参数
					pageIndex = 1;
					totalPage = 0;
					new GetDataTask("load").execute(); // 先加载数据给适配器
				}
			}
		});

		set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is shown on every click, but the menu rows and their item listener
				// are built only on the first click.
				showon.setVisibility(View.VISIBLE);
				if (flg == false) {
					flg = true;
					mlist.add("抄送我的");
					mlist.add("已归档");
					if ("".equals(isset) || isset == null) {
						mlist.add("设置");
					}
					setMenuAdapter = new SimpleListAdapter(mlist);
					list.setAdapter(setMenuAdapter);
					// 单击每个子项
					list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Items are matched by label, and the position indexes straight into
							// mlist, which backs the menu adapter.
							String oneItem = (String) mlist.get(position);
							if ("抄送我的".equals(oneItem)) {
								nonum.setVisibility(8);
								myapply.setBackgroundResource(R.drawable.shape1);
								myapprove
										.setBackgroundResource(R.drawable.shape1);
								set
										.setBackgroundResource(R.drawable.action_bar_list_button);
								set.setText("抄送我的");
								showon.setVisibility(View.GONE);
								// Selects copy and reloads from page 1, as the tab buttons do.
								pageFlag = "copy";
								// 重置申请列表参数
								pageIndex = 1;
								totalPage = 0;
								new GetDataTask("load").execute(); // 先加载数据给适配器
							} else if ("已归档".equals(oneItem)) {
								nonum.setVisibility(8);
								myapply.setBackgroundResource(R.drawable.shape1);
								myapprove
										.setBackgroundResource(R.drawable.shape1);
								set
										.setBackgroundResource(R.drawable.action_bar_list_button);
								set.setText("已归档");
								showon.setVisibility(View.GONE);
								pageFlag = "ygd";
								// 重置申请列表参数
								pageIndex = 1;
								totalPage = 0;
								new GetDataTask("load").execute(); // 先加载数据给适配器
							} else if ("设置".equals(oneItem)) {
								myapply.setBackgroundResource(R.drawable.shape1);
								myapprove
										.setBackgroundResource(R.drawable.shape1);
								set
										.setBackgroundResource(R.drawable.action_bar_list_button);
								set.setText("设置");
								showon.setVisibility(View.GONE);
								// The settings entry only records set and opens ApplySetupActivity
								// with it; the list keeps its current rows and no task is started.
								pageFlag = "set";
								Intent intent = new Intent(
										ApplyListActivity.this,
										ApplySetupActivity.class);
								intent.putExtra("pageFlag", pageFlag);
								startActivity(intent);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 返回
	 */
	private OnClickListener backbtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 新建申请
	 */
	private OnClickListener addNewApply = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ApplyListActivity.this,
					ApplyNewEditActivity.class);
			startActivityForResult(intent, ADDAPPLY);
		}
	};

	/**
	 * Adapter for the category menu: one row per label, inflated from one_set_list and reused when
	 * the ListView passes back a view.
	 */
	class SimpleListAdapter extends BaseAdapter {
		private List setMenus;

		public SimpleListAdapter(List list) {
			this.setMenus = list;
		}

		@Override
		public int getCount() {
			return setMenus.size();
		}

		@Override
		public Object getItem(int position) {
			return setMenus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				view = inflater.inflate(R.layout.one_set_list, null);
			}
			TextView setMenu = (TextView) view.findViewById(R.id.setMenu);
			setMenu.setText((String) (setMenus.get(position)));
			return view;
		}
	}

	// 按返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity and consumes the key instead of passing it on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen closed without a result intent is ignored, so only explicit results trigger a
		// reload.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case ADDAPPLY:
			// A successful new application switches to myapply and reloads page 1 with the loading
			// dialog, so the new entry appears.
			boolean isSuccess = data.getBooleanExtra("isSuccess", false);
			if (isSuccess) {
				pageFlag = "myapply";
				// 重置申请列表参数
				pageIndex = 1;
				totalPage = 0;
				mLoading.show();
				new GetDataTask("load").execute(); // 先加载数据给适配器
				set.setBackgroundResource(R.drawable.action_bar_list_button);
				myapply.setBackgroundResource(R.drawable.shape2);
				myapprove.setBackgroundResource(R.drawable.shape1);
			}
			break;
		case CHECTDETAI:
			boolean isRefresh = data.getBooleanExtra("isRefresh", false);
			if (isRefresh) {
				// 刷新列表
				pageFlag = data.getStringExtra("pageFlag");
				mLoading.show();
				new GetDataTask("load").execute(); // 先加载数据给适配器
				set.setBackgroundResource(R.drawable.action_bar_list_button);
				myapply.setBackgroundResource(R.drawable.shape1);
				myapprove.setBackgroundResource(R.drawable.shape1);
				if (pageFlag == null || "".equals(pageFlag)
						|| "myapply".equals(pageFlag)) {
					myapply.setBackgroundResource(R.drawable.shape2);

				} else if ((pageFlag != null && "myapprove".equals(pageFlag))) {
					myapprove.setBackgroundResource(R.drawable.shape2);
				} else {
					set.setBackgroundResource(R.drawable.action_bar_list_button);
					myapply.setBackgroundResource(R.drawable.shape1);
					myapprove.setBackgroundResource(R.drawable.shape1);
					if ("copy".equals(pageFlag)) {
						set.setText("抄送我的");
					} else if ("ygd".equals(pageFlag)) {
						set.setText("已归档");
					} else if ("set".equals(pageFlag)) {
						set.setText("设置");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 申请单条数据适配器
	 */
	class ApplyListAdapter extends BaseAdapter {

		private List applys;

		public ApplyListAdapter(List list) {
			applys = list;
		}

		public int getCount() {
			return applys.size();
		}

		public Object getItem(int position) {
			return applys.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				view = inflater.inflate(R.layout.one_myapply_list, null);
			}
			// Each row is a Gson-parsed map, so JSON numbers arrive as Double; approvalstate is
			// parsed from its string form, so numeric and text values are both read.
			Map oneApplyMap = (Map) applys.get(position);
			TextView applytype = (TextView) view.findViewById(R.id.type);
			TextView content = (TextView) view.findViewById(R.id.content);
			TextView applyUserName = (TextView) view.findViewById(R.id.name);
			TextView approveState = (TextView) view
					.findViewById(R.id.approveState);
			TextView applyId = (TextView) view.findViewById(R.id.applyId);
			applytype.setText("[" + (String) oneApplyMap.get("appName") + "]");
			String appcontent = (String) oneApplyMap.get("applyContent");
			// Content over 20 characters is cut; e.g. a 25-character text shows its first 20
			// characters followed by ...
			if (appcontent != null && appcontent.length() > 20) {
				content.setText(appcontent.substring(0, 20) + "...");
			} else {
				content.setText(appcontent);
			}
			applyUserName.setText((String) oneApplyMap.get("name"));

			Double stateValue = Double.parseDouble(oneApplyMap.get(
					"approvalstate").toString());
			int appState = stateValue.intValue();
			// States 0, 1 and 2 map to pending, rejected and agreed.
			if (appState == 0) {
				approveState.setText("审批中");
			} else if (appState == 1) {
				approveState.setText("被拒绝");
			} else if (appState == 2) {
				approveState.setText("同意");
			}
			// The id is shown as an integer, e.g. a parsed 42.0 becomes 42.
			Double idValue = (Double) oneApplyMap.get("id");
			applyId.setText(idValue.intValue() + "");
			return view;
		}

	}

	/**
	 * Background load of one page. Its flag (load, refresh or append) decides in onPostExecute
	 * whether the reply replaces the list with a new adapter, refills the existing list or is
	 * appended to it.
	 */
	@SuppressWarnings("unchecked")
	private class GetDataTask extends AsyncTask {

		private String flag;

		public GetDataTask(String flag) {
			super();
			this.flag = flag;
		}

		@SuppressWarnings("null")
		@Override
		protected Object doInBackground(Object... arg0) {
			// Stays null with no network or on a connect timeout; otherwise a map whose result
			// entry is true (with an object entry) or false.
			Map result = null;

			if (!NetWorkUtils
					.isNetworkAvailable(getApplicationContext())) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();

				result = new HashMap();
				// Session cookie from the cookie preferences; an empty id is sent when none is
				// stored. The connect timeout is 5000 ms.
				SharedPreferences sp = getSharedPreferences("cookie", 0);
				String JSESSIONID = sp.getString("JSESSIONID", "");
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				HttpPost httppost = new HttpPost(
						"https://saas-server.example/saas/moble/getApplyList.action");
				httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
				HttpResponse response;
				try {
					// 添加当前页和页面标志
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("pageIndex", pageIndex
							+ ""));
					// A null or empty pageFlag is replaced by myapply in the shared field as well
					// as in the request.
					if (pageFlag == null || "".equals(pageFlag)) {
						pageFlag = "myapply";
						params.add(new BasicNameValuePair("pageFlag", pageFlag));
					} else {
						params.add(new BasicNameValuePair("pageFlag", pageFlag));
					}
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "utf-8");
					httppost.setEntity(entity);
					response = httpclient.execute(httppost);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					bundle.putBoolean("timeout", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					bundle.putBoolean("otherException", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return result;
				}
				// Only status 200 is parsed; any other status yields result false, which
				// onPostExecute reports with a load-failure toast.
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonStr = null;
					try {
						jsonStr = EntityUtils.toString(response.getEntity(),
								"utf-8");
					} catch (Exception e1) {
						e1.printStackTrace();
						result.put("result", false);
						return result;
					}
					Gson gson = new Gson();
					Map map = null;
					Boolean success = false;

					// A body that isn't a JSON object, or lacks a Boolean result, leaves success
					// false, so it is treated as a failed reply.
					try {
						map = (Map) gson
								.fromJson(
										jsonStr,
										new TypeToken<Map<String, ?>>() {
										}.getType());
						success = (Boolean) map.get("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (success != null && success) {
						Map object = (Map) map.get("object");
						result.put("result", true);
						result.put("object", object);
					} else {
						result.put("result", false);
					}
				} else {
					result.put("result", false);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Cleared on every outcome so scrolling to the end can start another append.
			lock = 0;
			// Undoes the increment made by onLastItemVisible when the append returned null or a
			// result that isn't true, so the same page is requested next time.
			if ("append".equals(flag) && (obj == null
					|| !Boolean.TRUE.equals(((Map) obj).get("result")))) {
				pageIndex--; // 加载失败，恢复当前页
			}
			mLoading.dismiss();
			// 结束下拉刷新状态
			mPullRefreshListView.onRefreshComplete();
			if (obj != null) {
				Map map = (Map) obj;
				Boolean result = (Boolean) map.get("result");
				if (result != null && result) {
					Map m1 = (Map) map.get("object");
					// A successful reply without object means no data: for an append it is the
					// last page, otherwise the current rows are cleared and the empty text is
					// shown.
					if (m1 == null) {
						if ("append".equals(flag)) {
							CommUtils.showToast("已经是最后一页了");
						} else {
							if (applyList != null && applyList.size() > 0) {
								applyList.clear();
								mAdapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}
							TextView tv = (TextView) ApplyListActivity.this
									.findViewById(R.id.nonum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						// list holds the row maps; total is read as a Double because Gson parses
						// numbers that way.
						List list = (List) m1.get("list");
						Double d = (Double) m1.get("total");
						isset = (String) m1.get("set");
						totalPage = d.intValue(); // 总页数
						// Append and refresh reuse the existing adapter. If there is none yet, as
						// after a failed first load, they fall through to the branch that builds
						// one.
						if (flag.equals("append") && mAdapter != null) {
							applyList.addAll(list);
							mAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else if (flag.equals("refresh") && mAdapter != null) {
							if (null != applyList) {
								applyList.clear();
								applyList.addAll(list);
							}
							mAdapter.notifyDataSetChanged();
							TextView tv = (TextView) ApplyListActivity.this
									.findViewById(R.id.nonum);
							if (applyList == null || applyList.size() == 0) {
								tv.setVisibility(View.VISIBLE);
							} else {
								tv.setVisibility(View.GONE);
							}
						} else {
							// Replaces applyList with the reply's list, or an empty list if it is
							// absent, and attaches a new adapter and item listener.
							applyList = list;
							if (applyList == null) {
								applyList = new ArrayList();
							}
							TextView tv = (TextView) ApplyListActivity.this
									.findViewById(R.id.nonum);
							tv.setVisibility(applyList.size() == 0 ? View.VISIBLE
									: View.GONE);
							{
								ListView listView = mPullRefreshListView
										.getRefreshableView();
								registerForContextMenu(listView);
								mAdapter = new ApplyListAdapter(applyList);
								listView.setAdapter(mAdapter);
								listView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> adapterView, View v,
											int pos, long arg3) {
										// 列表头占一个位置
										Map oneItem = (Map) applyList
												.get(pos - 1);
										// A missing row map gives a toast. Otherwise the id goes
										// to the detail screen as a string with the current
										// pageFlag, and CHECTDETAI lets onActivityResult reload
										// when that screen asks.
										if (oneItem == null) {
											CommUtils.showToast("获取数据失败！");
										} else {
											Double idValue = (Double) oneItem
													.get("id");// 申请单id
											int applyId = idValue.intValue();
											Intent intent = new Intent(
													ApplyListActivity.this,
													ApplyDetailActivity.class);
											intent.putExtra("applyId",
													applyId + "");
											intent.putExtra("pageFlag",
													pageFlag);
											intent.putExtra("msgFlag", "apply");
											startActivityForResult(intent,
													CHECTDETAI);
										}
									}
								});
							}
						}
					}
				} else {
					// Reached for a reply whose result is false; null results from the no-network
					// or timeout paths were already reported by the handler and show nothing more.
					CommUtils.showToast("数据加载失败");
				}
			}
		}
	}

}
