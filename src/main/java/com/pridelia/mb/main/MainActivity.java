/*
 * The app's main screen. It wires a title bar, a left sliding menu and a four-page ViewPager with
 * a tab strip. It also runs a reply bar whose text box opens a receiver picker when '@' is typed.
 * The picker flow has three steps: selectReceiver posts the session cookie on a worker thread,
 * parses the JSON into httpNode, and messages spHandler on the UI thread, which builds the tree
 * and shows SelectReceiversDialog. The static badge and tab_one fields let other classes set the
 * unread count on the first tab.
 */
package com.pridelia.mb.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridelia.mb.approve.Node;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.contacts.ContactsNode;
import com.pridelia.mb.contacts.TreeNode;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.fragments.AddressListFragment;
import com.pridelia.mb.fragments.MenuLeftFragment;
import com.pridelia.mb.fragments.MsgTimeLineFragment;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.DrawerView;
import com.pridelia.mb.view.SelectReceiversDialog;
import com.pridelia.mb.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.saas.mainpage.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.lmw.demo.slidingtab.widget.PagerSlidingTabStrip;

/**
 * 主界面
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends FragmentActivity implements OnClickListener {
	private static final String TAG = MainActivity.class.getName();
	protected SlidingMenu side_drawer;// 侧边菜单
	/**
	 * Static so the static showMessageCount can reach it; onCreate sets it to the tab strip's
	 * first child, which the badge is attached to.
	 */
	private static View tab_one;// 第一个fragment
	/**
	 * Rebuilt in onStart whenever it is null or bound to a different Context, so a recreated
	 * activity never reuses a badge from an older instance.
	 */
	private static BadgeView mBadgeViewforOne;// 消息提示数目
	Gson gson;
	/**
	 * Incremented only when the timeline fragment is first created, so it counts creations, not
	 * calls to initDatas.
	 */
	private int indexMsgFragemt = 0;// 用于多次new消息fragment
	DisplayMetrics dm;
	Context context;
	AddressListFragment aAddressListFragment;
	MsgTimeLineFragment msgTimeLineFragment;
	/**
	 * Written by the worker thread in selectReceiver before it sends its message, and read by
	 * spHandler when that message arrives.
	 */
	HttpNode httpNode = null;
	List<Node> nodes = new ArrayList<Node>();
	private String appId;
	private TreeNode node;
	/**
	 * Trimmed length of the reply text as of the last afterTextChanged; the watcher uses it to
	 * tell added text from deleted text.
	 */
	private int textLength = 0;// 输入框文本长度
	TitleBarView titleBarView;// 头布局
	private TitlePopup titlePopup;// 头布局扩展信息

	SelectReceiversDialog selectReceiversDialog;
	String[] companyAccess = null;
	private ContactsNode contactsNode;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private String pageFlag = "app";
	PagerSlidingTabStrip tabs;
	/**
	 * 标签页面集合
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	/**
	 * Order fixes the order of mTabs, which must line up one-to-one with titles.
	 */
	private String[] tabFlag = new String[] { "1", "2", "3", "4" };
	private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
	private Handler spHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// "result" defaults to true, so the worker's success path can send an empty bundle;
			// any failure flag, or no tree parsed yet, ends in the network toast.
			if (!data.getBoolean("result", true) || data.getBoolean("timeout")
					|| data.getBoolean("otherException") || httpNode == null) {
				Toast.makeText(context, "连接失败，请检查您的网络!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			TreeControl tc = new TreeControl();
			Node node = tc.getTree(httpNode, null);
			// A new dialog is made only when none is showing, so typing '@' again while the picker
			// is open does not stack a second one.
			if (selectReceiversDialog == null
					|| selectReceiversDialog.isShowing() == false) {
				selectReceiversDialog = new SelectReceiversDialog(context,
						R.style.MyDialog, node, "@范围", nodes,
						((MainActivity) MainActivity.this.context)
								.getMsg_reply_text());
				selectReceiversDialog.show();
			}
		}
	};

	
	/**
	 * Runs only with a network and a non-empty JSESSIONID; without a session it goes to Welcome
	 * and finishes this activity.
	 */
	public void selectReceiver() {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "连接失败，请检查您的网络!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 获取当前Session
			String sessionId = getSharedPreferences("cookie", MODE_PRIVATE)
					.getString("JSESSIONID", "");
			if (TextUtils.isEmpty(sessionId)) {
				Intent intent = new Intent(context, Welcome.class);
				context.startActivity(intent);
				((MainActivity) context).finish();
			} else {
				Thread spThread = new Thread(new Runnable() {
					@Override
					public void run() {
						final Message msg = new Message();
						Bundle bundle = new Bundle();
						// The session id is read again inside the thread, so the value sent is the
						// one stored at request time.
						String sessionId = context.getSharedPreferences(
								"cookie", MODE_PRIVATE).getString("JSESSIONID",
								"");
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = null;
						
						// Caps only the connect phase at 5 s; a connect timeout is reported
						// through the "timeout" flag below.
						httpClient.getParams().setParameter(
								HttpConnectionParams.CONNECTION_TIMEOUT,
								5 * 1000);
						try {

							HttpPost httppost = new HttpPost(
									"https://saas.example/saas/moble/showOrgUser.action");
							httppost.setHeader("Cookie", "JSESSIONID="
									+ sessionId);
							httpResponse = httpClient.execute(httppost);
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							bundle.putBoolean("timeout", true);
							msg.setData(bundle);
							httpClient.getConnectionManager().shutdown();
							spHandler.sendMessage(msg);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							bundle.putBoolean("otherException", true);
							msg.setData(bundle);
							httpClient.getConnectionManager().shutdown();
							spHandler.sendMessage(msg);
							return;
						}

						Message message = new Message();
						Bundle data = new Bundle();
						// Only HTTP 200 is parsed; any other status sets result=false and the
						// handler shows the toast.
						if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							String jsonStr;
							try {
								jsonStr = EntityUtils.toString(
										httpResponse.getEntity(), "utf-8");
							} catch (Exception e) {
								Log.e("saas", "读取响应失败", e);
								httpClient.getConnectionManager().shutdown();
								data.putBoolean("result", false);
								message.setData(data);
								spHandler.sendMessage(message);
								return;
							}
							Gson gson = new Gson();
							try {

								HttpNode httpNode = gson.fromJson(jsonStr,
										new TypeToken<HttpNode>() {
										}.getType());

								// Assigned before sendMessage, so the handler reads this tree; if
								// parsing fails the old value stays but result=false stops it
								// being used.
								MainActivity.this.httpNode = httpNode;
							} catch (Exception e) {
								e.printStackTrace();
								data.putBoolean("result", false);
							}
						} else {
							data.putBoolean("result", false);
						}
						// Reached after a 200 response or a non-200 status, and closes the
						// connection before the handler runs.
						httpClient.getConnectionManager().shutdown();
						message.setData(data);
						spHandler.sendMessage(message);

					}
				});
				spThread.start();

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: context must be set before initView (TitlePopup uses it). initView
		// and initSlidingMenu must run before tabs.setViewPager, which needs both tabs and
		// side_drawer, and initDatas must fill mTabs before the adapter reads it.
		setContentView(R.layout.activity_main);
		Log.i(TAG, "已经进入MainActivity");
		// 软键盘默认隐藏，弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		context = this;
		// 在程序登录时添加当前的Activity
		SysApplication.getInstance().addActivity(this);
		Intent intent = new Intent(this, SessionService.class);
		startService(intent);
		initView();
		initSlidingMenu();// 初始化侧边栏
		setOverflowShowingAlways();
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		initDatas();
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
		mViewPager.setCurrentItem(0);
		tabs.setViewPager(mViewPager, titleBarView.getLeftTextView(),side_drawer);
		// The first tab view, which showMessageCount uses as the badge's target.
		tab_one = tabs.getChildAt(0);
		// 输入框中新输入@时，列出接收人列表
		msg_reply_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("", "输入文字中的状态");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("", "输入文本之前的状态");
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Trigger example: "hi" (2) becoming "hi@" (3) grows and ends in '@', so
				// selectReceiver runs. Deleting from "hi@@" to "hi@" shrinks the text, so nothing
				// happens. Because of trim, typing a space after "hi@" leaves the length at 3, so
				// it does not fire again.
				String contetJoin = ((MainActivity) MainActivity.this.context)
						.getMsg_reply_text().getText().toString().trim();
				if (textLength < contetJoin.length()) {// 此时应该是添加数据
					// Guards the substring call that takes the last character.
					if (contetJoin.length() > 0) {
						// 获取最后一个数据
						String str = contetJoin.substring(
								contetJoin.length() - 1, contetJoin.length());
						if (str.equals("@")) {
							selectReceiver();
						}
					}
				}
				textLength = contetJoin.length();
			}
		});
	}

	@Override
	protected void onStart() {
		if (mBadgeViewforOne == null || mBadgeViewforOne.getContext() != this) {
			mBadgeViewforOne = new BadgeView(this);
		}
		super.onStart();
	}

	/**
	 * 实例化组件
	 */
	public void initView() {
		// 标题栏
		titleBarView = (TitleBarView) findViewById(R.id.common_title_bar);
		// Toggles the drawer: closes it when open, opens it otherwise.
		titleBarView.getIvLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(side_drawer.isMenuShowing()){
					side_drawer.showContent();
				}else{
					side_drawer.showMenu();
				}
			}
		});
		// The popup is created before initTitleList so the actions have somewhere to be added.
		titlePopup = new TitlePopup(context,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,companyAccess);
		initTitleList();
		// Same network and session checks as selectReceiver; only with a session is the popup
		// shown, anchored to the tapped view.
		titleBarView.getRightClickableArea().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "连接失败，请检查您的网络!",
							Toast.LENGTH_SHORT).show();
				} else {
					// 获取当前Session
					String sessionId = MainActivity.this
							.getSharedPreferences("cookie", MODE_PRIVATE)
							.getString("JSESSIONID", "");
					if (TextUtils.isEmpty(sessionId)) {
						Intent intent = new Intent(context, Welcome.class);
						((Activity) context).startActivity(intent);
						((Activity) context).finish();
					} else {
						titlePopup.show(v);
					}
				}
			}
		});
		// The reply views are found here because onCreate attaches the '@' watcher to
		// msg_reply_text right after initView.
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		msg_reply_line = (RelativeLayout) findViewById(R.id.msg_reply_line);
		msg_reply_text = (EditText) findViewById(R.id.msg_reply_text);
		send_msg = (Button) findViewById(R.id.send_msg);
	}

	/**
	 * These getters and setters expose the reply bar to other classes; the watcher itself reads
	 * the box through getMsg_reply_text.
	 */
	public RelativeLayout getMsg_reply_line() {
		return msg_reply_line;
	}

	public void setMsg_reply_line(RelativeLayout msg_reply_line) {
		this.msg_reply_line = msg_reply_line;
	}

	public EditText getMsg_reply_text() {
		return msg_reply_text;
	}

	public void setMsg_reply_text(EditText msg_reply_text) {
		this.msg_reply_text = msg_reply_text;
	}

	public Button getSend_msg() {
		return send_msg;
	}

	public void setSend_msg(Button send_msg) {
		this.send_msg = send_msg;
	}

	RelativeLayout msg_reply_line;
	EditText msg_reply_text;// 消息回复框
	Button send_msg;// 消息发送按钮

	/**
	 * 初始化左侧滑菜单slidingMenu
	 */
	protected void initSlidingMenu() {
		// DrawerView builds the SlidingMenu, and MenuLeftFragment is placed in its R.id.id_content
		// container.
		side_drawer = new DrawerView(this).initSlidingMenu();
		// 得到FragmentManger，开启事务
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		MenuLeftFragment leftMenuLeftFragment = new MenuLeftFragment();
		transaction.replace(R.id.id_content, leftMenuLeftFragment);
		transaction.commit();
	}

	private void initDatas() {

		// With flags 1–4, mTabs becomes [timeline, TabFragment "2", address list, TabFragment
		// "4"], matching titles. A TabFragment is built for every flag but only added for "2" and
		// "4".
		for (String flag : tabFlag) {
			TabFragment tabFragment = new TabFragment();
			Bundle args = new Bundle();
			args.putString("flag", flag);
			tabFragment.setArguments(args);
			// 通讯录
			if (flag.equals("3")) {
				if (aAddressListFragment == null) {
					aAddressListFragment = new AddressListFragment();
				}
				mTabs.add(aAddressListFragment);
			} else if (flag.equals("1")) {// 消息
				if (msgTimeLineFragment == null) {
					msgTimeLineFragment = new MsgTimeLineFragment();
					indexMsgFragemt++;
				}
				System.out.println("第几个msgFragment=" + indexMsgFragemt);
				mTabs.add(msgTimeLineFragment);
			} else {
				mTabs.add(tabFragment);
			}
		}

	}
	/**
	 * 标签名字集合,必须和标签页面集合一一对应
	 */
   String[] titles = new String[] { "时间轴", "我的工作", "通讯录", "我的应用" };
	/**
	 * The page count comes from titles, while the pages come from mTabs by position; positions 0–3
	 * map directly, and any other position returns null.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		String[] _titles;

		public MyAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this._titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return _titles[position];
		}

		@Override
		public int getCount() {
			return _titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = mTabs.get(0);
				break;
			case 1:
				fragment = mTabs.get(1);
				break;
			case 2:
				fragment = mTabs.get(2);
				break;
			case 3:
				fragment = mTabs.get(3);
				break;

			default:
				break;
			}
			return fragment;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0f);
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {

			// Reflectively makes the overflow menu show item icons. If the call fails the
			// exception is ignored and the menu simply shows without icons.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {

				try {

					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);

					m.setAccessible(true);

					m.invoke(menu, true);

				} catch (Exception e) {

				}

			}

		}

		return super.onMenuOpened(featureId, menu);

	}

	/**
	 * Clearing sHasPermanentMenuKey forces the overflow button on devices with a hardware menu
	 * key; on failure the default behaviour stays.
	 */
	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于退出程序的变量
	 */
	private long mExitTime = 0;

	/**
	 * 监听back键，在程序退出之前调用
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always hides the reply bar. The first press, or any press more than 2000 ms after
		// the last, shows a toast and records the time. Example: a press at t then another at
		// t+1500 stops SessionService and exits; a press at t+2500 only shows the toast again.
		// Returning true keeps the system from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			msg_reply_line.setVisibility(View.GONE);
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 退出service和线程
				stopService(new Intent(this, SessionService.class));
				// 退出整个程序
				SysApplication.getInstance().exit();

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 提示对话框
	 */
	public void showExitDialog() {
		// Uses the same shutdown steps as a double back press: stop SessionService, then exit
		// through SysApplication.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要退出吗？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 退出service和线程
				stopService(new Intent(MainActivity.this, SessionService.class));
				// 退出整个程序
				SysApplication.getInstance().exit();
			}
		});
		builder.create().show();
	}

	/**
	 * Needs onStart to have created the badge first.
	 */
	public static Integer getMessageCount() {
		return mBadgeViewforOne.getBadgeCount();
	}

	/**
	 * Needs onCreate to have set tab_one; each call restyles the badge and re-attaches it to that
	 * tab.
	 */
	public static void showMessageCount(Integer count) {
		mBadgeViewforOne.setBackground(30, Color.parseColor("#d3321b"));
		mBadgeViewforOne.setBadgeMargin(0, 5, 18, 0);
		mBadgeViewforOne.setBadgeCount(count);
		mBadgeViewforOne.setTargetView(tab_one);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics onResume/onPause calls are paired so each visible period is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 头布局上点击右上角加号后的信息
	 */
	private void initTitleList() {
		// Actions appear in the popup in the order they are added.
		titlePopup.addAction(new ActionItem(context, "我要签到",
				R.drawable.iconfont_qiandao));
		titlePopup.addAction(new ActionItem(context, "发申请",
				R.drawable.iconfont_seal));
		titlePopup.addAction(new ActionItem(context, "发日志",
				R.drawable.iconfont_modify));
		titlePopup.addAction(new ActionItem(context, "分享",
				R.drawable.iconfont_fenxiang));

	}
	/**
	 * Returns the same list object that spHandler hands to SelectReceiversDialog.
	 */
	public List<Node> getNodes() {
		return nodes;
	}
	public int getTextLength() {
		return textLength;
	}
	/**
	 * Changing this moves the baseline that the '@' watcher compares against.
	 */
	public void setTextLength(int textLength) {
		this.textLength = textLength;
	}
}
