/*
 * Shows one of four main-screen tabs, chosen by the numeric "flag" argument: a paged message
 * timeline with likes, replies and attachments, a workbench with counts and entry rows, a contacts
 * tree, and a launcher grid of apps. Background threads and AsyncTasks do the HTTP work with the
 * session cookie from the "cookie" preferences and pass results back to Handlers on the main
 * thread, which update views and caches. Opening an app goes through GetCompanyAndUserAccessTask,
 * which fetches the company's installed apps and the user's permitted apps before it starts the
 * target activity or an access-result screen. msgList and replyListIsDisplyList are kept
 * index-aligned, one read/reply-visibility flag per message, and every add, remove or rebuild
 * touches both. A receiver registered in onCreateView and unregistered in onDestroy reloads the
 * workbench counts whenever the BROADCAST action arrives.
 */
package com.pridelia.mb.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.activity.AccessResultActivity;
import com.pridelia.mb.activity.ApplyDetailActivity;
import com.pridelia.mb.activity.AttendanceStatisticActivity;
import com.pridelia.mb.activity.SignInActivity;
import com.pridelia.mb.adapter.Share_Dialog_Adapter;
import com.pridelia.mb.adapter.Share_show_GridAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.approve.ApplyNewEditActivity;
import com.pridelia.mb.approve.MyWorkActivity;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.attendance.AddJournalActivity;
import com.pridelia.mb.attendance.JournalDetailActivity;
import com.pridelia.mb.attendance.JournalListActivity;
import com.pridelia.mb.base.BaseFragment;
import com.pridelia.mb.bean.EntAppId;
import com.pridelia.mb.bean.GetCompanyAccess;
import com.pridelia.mb.bean.GetCompanyAndUserAccess;
import com.pridelia.mb.bean.GetUserAccess;
import com.pridelia.mb.bean.ReplyListIsDisply;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.bean.SharePic;
import com.pridelia.mb.bean.send.GetUserAccessSend;
import com.pridelia.mb.checkwork.CheckWorkActivity;
import com.pridelia.mb.checkwork.CheckWorkDetailActivity;
import com.pridelia.mb.contacts.ContactorActivity;
import com.pridelia.mb.contacts.ContactsNode;
import com.pridelia.mb.contacts.ContactsTreeAdapter;
import com.pridelia.mb.contacts.ContactsTreeControl;
import com.pridelia.mb.contacts.TreeNode;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.net.DoloadFile;
import com.pridelia.mb.net.MyPost;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.repair.ImageListActivity;
import com.pridelia.mb.repair.MyProblemActivity;
import com.pridelia.mb.repair.QuestionDetailActivity;
import com.pridelia.mb.repair.RepairMain;
import com.pridelia.mb.repair.WorkerDetailActivity;
import com.pridelia.mb.setup.UpdatePwdActivity;
import com.pridelia.mb.setup.UpdateUserActivity;
import com.pridelia.mb.share.ReplyDetailInfoActivity;
import com.pridelia.mb.share.ShareActivity;
import com.pridelia.mb.share.WriteShareActivity;
import com.pridelia.mb.utils.CacheManager;
import com.pridelia.mb.utils.CallOtherOpeanFile;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.DBManager;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.RoundImageView;
import com.pridelia.mb.utils.StringUtil;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.NoScrollGridView;
import com.pridelia.mb.view.NoScrollListView;
import com.pridelia.mb.view.SelectReceiversDialog;
import com.pridelia.mb.view.circularimage.CircularImage;
import com.pridelia.mb.view.imageshow.ImageShowActivity;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.pridelia.saas.sys.entity.Organization;
import com.pridelia.saas.sys.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.saas.mainpage.R;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Fragment for all four tabs; it implements OnClickListener so the launcher buttons of the fourth
 * tab can share one onClick that maps each button id to an app id.
 */
public class TabFragment extends BaseFragment implements OnClickListener
{
    /** TAG. */
    private static final String TAG = TabFragment.class.getName(); 
    /**
     * Values of the "flag" argument that onCreateView parses to pick the layout; any other value,
     * or no arguments at all, makes onCreateView return the container itself.
     */
    private static final int TAB_FIRST = 1;
    private static final int TAB_SECOND = 2;
    private static final int TAB_THIRD = 3;
    private static final int TAB_FOURTH = 4;
    /**
     * Tag used only by GetCompanyAcessTask's log line; the other log calls use TAG.
     */
    private final String Tag = "TabFragment";
    private ImageButton app_approve,app_kq,journal,app_share,app_repair,app_checkwork;
    
    /**
     * Action the receiver is registered for; any broadcast with this action starts getWorkBench
     * again, so the approval count on the workbench refreshes without recreating the fragment.
     */
    public static final String BROADCAST = "com.pridelia.mb.approve.broadcast";
    private View msgview,workbench,setupView;
    /**
     * listView is not used by the shown code; code_list is the contacts list that setPreson fills
     * with the tree adapter.
     */
    private ListView listView,code_list;
    private TextView nonum,workBenchApproveCount;
    /**
     * Current timeline adapter; GetDataTask replaces it on a refresh, while praiseHandler, the
     * reply flow and the delete dialog call notifyDataSetChanged on it after changing msgList in
     * place.
     */
    private BaseAdapter mAdapter;
    /**
     * Raw message maps as Gson parsed them from the server or cache, so every number inside is a
     * Double; its positions must match replyListIsDisplyList, which holds the per-row read and
     * reply-visibility state.
     */
    private List msgList;
    private TreeNode node;
    /**
     * Starts as TAB_FIRST and is overwritten by the parsed "flag" argument.
     */
    private Integer tabFlag = 1;
    private ImageButton title_btn;
    private TitlePopup titlePopup;
    /**
     * Set to the host activity by the first, second and third tab branches; the launcher branch
     * leaves it unset, so code reached from the fourth tab uses getActivity instead.
     */
    private Context context;
    /**
     * Tree parsed from the server or rebuilt from SQLite; the handler turns it into the adapter
     * tree when it receives the "load" flag.
     */
    private ContactsNode contactsNode;
    /**
     * Company id from the "entId" preferences; written with every saved contacts row so
     * loadContacts can filter rows by company.
     */
    private Integer entId;
    private String flg;
    /**
     * Loading dialog of the contacts tab; the shared handler dismisses it on every message it
     * receives, error or success.
     */
    private Dialog mLoading;
    /**
     * True while a user-requested contacts reload runs: loadContacts then skips the SQLite copy
     * and deletes this company's rows, and refreshData refuses a second tap; the request's finally
     * block resets it.
     */
    private boolean refreshFlag=false;
    private TextView username,account,noContentView;
    private LinearLayout mima,loginout,upuser;
    private RoundImageView userimage;
    private ImageView msg_img_notload;
    /**
     * Set by loadSetUp from the "object" of the user-info response and read by both handlers that
     * show the name and account.
     */
    private Map userInfo=null;
    private CacheManager cacheManager;
    private EditText msg_reply_text;
    /**
     * Kept so the previous watcher can be removed before a new one is added when the reply bar
     * opens again; otherwise each opening would add another watcher and one typed "@" would start
     * several receiver lookups.
     */
    private TextWatcher replyWatcher;
    // 下载文件
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    Toast.makeText(TabFragment.this.getActivity(), "文件成功下载,\n请去/saas/filedownload/文件夹下查看",
                            Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    Toast.makeText(TabFragment.this.getActivity(), "文件已存在", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(TabFragment.this.getActivity(), "文件下载失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };
    
    /**
     * 点赞返回结果
     */
    public static final int receivePraise = 0x2725;
    /**
     * Applies a like result to the row it came from: arg1 is the row position, arg2 the like count
     * when the request was sent, obj the JSON reply. Example: arg2 4 with object "+" stores
     * approveCount 5.0 and isApprove 1.0; "-" stores 3.0 and isApprove 2.0, and getView draws the
     * filled icon only for 1.
     */
    private Handler praiseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case receivePraise: {
                    Gson gson = new Gson();
                    String jsonStr = (String) msg.obj;
                    // Gson turns the JSON object into a map, so "result" arrives as a Boolean and
                    // numbers as Double.
                    Map<String, Object> result = gson.fromJson(jsonStr,new TypeToken<Map<String, ?>>()
                                    {}.getType());

                    Log.i(TAG, "点赞结果=" + jsonStr);
                    if ((Boolean) result.get("result")) {
                        int count = msg.arg2;
                        // The server's "object" carries the direction of the change; a reply
                        // without it counts as an error and the row stays as it was.
                        String add = (String) result.get("object");
                        if (add == null) {
                            Toast.makeText(getActivity(), "点赞返回结果错误", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                        if ("+".equals(add.trim())) {
                            count += 1;
                            // The message id is read only for the log line below; the row is found
                            // by arg1, not by this id.
                            int msgId = ((Double) ((Map) msgList.get(msg.arg1))
                                    .get("msgId")).intValue();
                            Log.i(TAG, "取出的点赞的MsgId=" + msgId);
                            // 更新点赞数量
                            ((Map) msgList.get(msg.arg1)).remove("approveCount");
                            ((Map) msgList.get(msg.arg1)).put("approveCount",
                                    count * 1.0);
                            ((Map) msgList.get(msg.arg1)).remove("isApprove");
                            ((Map) msgList.get(msg.arg1)).put("isApprove", 1.0);
                            Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_LONG)
                                    .show();
                        } else if ("-".equals(add.trim())) {
                            count -= 1;
                            ((Map) msgList.get(msg.arg1)).remove("approveCount");
                            ((Map) msgList.get(msg.arg1)).put("approveCount",
                                    count * 1.0);
                            ((Map) msgList.get(msg.arg1)).remove("isApprove");
                            ((Map) msgList.get(msg.arg1)).put("isApprove", 2.0);
                            Toast.makeText(getActivity(), "取消点赞", Toast.LENGTH_LONG)
                                    .show();
                        }
                        // Redraws the visible rows from the updated maps so the count and icon
                        // change at once.
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_LONG).show();
                    }
                }
                    break;
            }
        }
    };
    
    /**
     * Main-thread target for the contacts loader, the timeline task, the receiver lookup and
     * loadSetUp's error cases. Error flags are checked first and only one toast is shown;
     * otherwise it handles, in order, a loaded contacts tree, user info, a message count and a
     * JSON payload in obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Any message ends the contacts loading dialog, so a failed load never leaves it
            // showing.
            if (mLoading != null) {
                mLoading.dismiss();
            }
            if (bundle.getBoolean("NetError")) {
                Toast.makeText(context.getApplicationContext(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
            }
            else if (bundle.getBoolean("timeout")) {
                Toast.makeText(context.getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
            }
            else if (bundle.getBoolean("otherException")) {
                Toast.makeText(context.getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
            }
            else if (bundle.getBoolean("loadFail")) {
                Toast.makeText(context.getApplicationContext(), "获取数据出错！", Toast.LENGTH_SHORT).show();
            }
            else {
                // The contacts tree is converted to adapter nodes here on the main thread, because
                // setPreson touches the ListView.
                if (bundle.getBoolean("load")) {
                    ContactsTreeControl tc = new ContactsTreeControl();
                    node = tc.getTree(contactsNode, null);
                    setPreson();
                }
                if (bundle.getBoolean("result")) {
                    username.setText((String) userInfo.get("name"));
                    account.setText((String) userInfo.get("account"));
                }
                // showCount holds the count as Gson's Double printed to text, e.g. "3.0"; it is
                // parsed as a double and truncated, so the badge receives 3.
                if (bundle.getString("showCount") != null) {
                    String msgCount = bundle.getString("showCount").toString();
                    MainActivity.showMessageCount((int) Double.parseDouble(msgCount));
                }
                // Any obj other than the "clearMsg" text must be JSON: a "msg" other than
                // "msgCount" is shown as a toast, and "msgCount" means "object" holds the badge
                // count as a Double.
                if (msg.obj != null && !"clearMsg".equals(msg.obj)) {
                    Gson g = new Gson();
                    Map m = g.fromJson((String) msg.obj, new TypeToken<Map<String, ?>>() {
                    }.getType());
                    if (m.get("msg") != null && !"msgCount".equals(m.get("msg"))) {
                        CommUtils.showToast(m.get("msg").toString());
                    }
                    if (m.get("object") != null && "msgCount".equals(m.get("msg"))) {
                        Double d = (Double) m.get("object");
                        MainActivity.showMessageCount(d.intValue());
                    }
                }
            }
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        //注册广播接收器
        IntentFilter dynamic_filter = new IntentFilter();  
        dynamic_filter.addAction(BROADCAST);
        // Registered on each view creation and removed in onDestroy; it starts a workbench reload,
        // which only changes a view when the workbench count exists.
        getActivity().registerReceiver(receiver, dynamic_filter); 
        // The cache manager receives the shared handler, the same one the loaders post their
        // result flags to.
        cacheManager = new CacheManager(getActivity(), handler);
        // Apply ids whose attachment is being downloaded or offered for download; a row click
        // checks it first so a second tap cannot start another download of the same file.
        approveIsloading = new ArrayList<Integer>();
          
        Bundle args = getArguments();
        if (args != null) {
            // The flag travels as a string, so parseInt throws if it is missing or not a number.
            tabFlag = Integer.parseInt(args.getString("flag"));
            switch (tabFlag) {
                case TAB_FIRST:
                    context = getActivity();
                    msgview = inflater.inflate(R.layout.list_timeline,container, false);
                    noContentView = (TextView) msgview.findViewById(R.id.nonum);
                    mPullListView = (PullToRefreshListView) msgview.findViewById(R.id.msgList1);
                    // Pull-up is off and scroll loading is on, so reaching the bottom of the list
                    // calls onPullUpToRefresh and loads the next page.
                    mPullListView.setPullLoadEnabled(false);
                    mPullListView.setScrollLoadEnabled(true);
                    mListView = mPullListView.getRefreshableView();
                    mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
                        @Override   
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // A pull-down starts paging over: page 1, more data assumed, and a
                            // "refresh" task that replaces the whole list and the cache.
                            hasMoreData = true;  
                            mPullListView.setHasData(true);  
                            pageIndex = 1;
                            totalPage = 0;
                            new GetDataTask("refresh").execute();
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // The page number is raised before the request; when the append falls
                            // back to cached data because of a network error, onPostExecute lowers
                            // it again, so the next scroll asks for the same page.
                            pageIndex++;        
                            new GetDataTask("append").execute();
                        }
                    });
                    setLastUpdateTime();
                    // Starts the first refresh programmatically so the timeline loads without a
                    // user gesture.
                    mPullListView.doPullRefreshing(true, 500);
                    return msgview;
                case TAB_SECOND:
                    context = getActivity();
                    workbench = inflater.inflate(R.layout.mywork, container,
                            false);
                    RelativeLayout approve = (RelativeLayout) workbench.findViewById(R.id.mywork_approve);
                    RelativeLayout mywork_approve_handled = (RelativeLayout) workbench.findViewById(R.id.mywork_approve_handled);
                    workBenchApproveCount=(TextView) workbench.findViewById(R.id.approve_count);
                    RelativeLayout checkwork = (RelativeLayout) workbench.findViewById(R.id.mywork_checkwork);
                    
                    // Attendance row: needs a network and a saved session id, otherwise it shows a
                    // toast or sends the user to Welcome and closes the activity; with both it
                    // checks access for app "11" from the workbench, which ends in
                    // AttendanceStatisticActivity.
                    checkwork.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (!NetWorkUtils.isNetworkAvailable(getActivity().getBaseContext())) { 
                                Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                                return;        
                            }
                            
                            //检查用户是否登陆过，没有的话都跳转拦截Welcome
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                            String sessionId = sharedPreferences.getString(
                                    "JSESSIONID", "");
                            if (TextUtils.isEmpty(sessionId)) {
                                Intent intent = new Intent(getActivity().getBaseContext(),Welcome.class);
                                    startActivity(intent);
                                    getActivity().finish();
                            }
                            else {
                                showProgressDialog(getActivity(),R.string.isloading);
                                new GetCompanyAndUserAccessTask("11",2, null,null)
                                .execute();
                            }
                        }
                    });
                    // 我的审批-申请
                    approve.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (!NetWorkUtils.isNetworkAvailable(getActivity().getBaseContext())) { 
                                Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                                return;        
                            }
                            
                            //检查用户是否登陆过，没有的话都跳转拦截Welcome
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                            String sessionId = sharedPreferences.getString(
                                    "JSESSIONID", "");
                            if (TextUtils.isEmpty(sessionId)) {                    
                                Intent intent = new Intent(getActivity().getBaseContext(),Welcome.class);
                                    startActivity(intent);
                                    getActivity().finish();
                            }
                            else {
                                showProgressDialog(getActivity(),R.string.isloading);
                                new GetCompanyAndUserAccessTask("2",2,"apply",null)
                                .execute();
                            }

                        }
                    });
                    // 我的审批-已申请
                    mywork_approve_handled.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (!NetWorkUtils.isNetworkAvailable(getActivity().getBaseContext())) { 
                                Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                                return;        
                            }
                            
                            //检查用户是否登陆过，没有的话都跳转拦截Welcome
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                            String sessionId = sharedPreferences.getString(
                                    "JSESSIONID", "");
                            if (TextUtils.isEmpty(sessionId)) {                    
                                Intent intent = new Intent(getActivity().getBaseContext(),Welcome.class);
                                    startActivity(intent);
                                    getActivity().finish();
                            }
                            else {
                                showProgressDialog(getActivity(),R.string.isloading);
                                new GetCompanyAndUserAccessTask("2",2,"applyed",null)
                                .execute();
                            }

                        }
                    });
                    // Fetches the workbench counts off the main thread; getWorkBenchHandler writes
                    // the approval count into workBenchApproveCount.
                    new Thread(new getWorkBench()).start();
                    return workbench;
               
                // Launcher tab: every app button goes through this fragment's onClick, and the
                // company's installed app ids are fetched into companyAccess for isInstall.
                case TAB_FOURTH:
                    View layout = inflater.inflate(R.layout.main_activity, container, false);
                    app_approve=(ImageButton)layout.findViewById(R.id.app_approve);
                    app_approve.setOnClickListener(this);
                    app_kq=(ImageButton)layout.findViewById(R.id.kq);
                    app_kq.setOnClickListener(this);
                    journal=(ImageButton)layout.findViewById(R.id.journal);
                    journal.setOnClickListener(this);
                    app_share=(ImageButton)layout.findViewById(R.id.share);
                    app_share.setOnClickListener(this);
                    app_repair=(ImageButton)layout.findViewById(R.id.repair);
                    app_repair.setOnClickListener(this);
                    app_checkwork=(ImageButton)layout.findViewById(R.id.checkwork);
                    app_checkwork.setOnClickListener(this);
                    new GetCompanyAcessTask().execute();
                    return layout;
              
                // Contacts tab: a tap on an organization row expands or collapses it, a tap on a
                // person opens that contact.
                case TAB_THIRD:
                    // 通讯录（AddressListFragment）：先读本地副本，没有则从服务器取
                    context = getActivity();
                    View contacts = inflater.inflate(R.layout.fragment_addresslist, container, false);
                    code_list = (ListView) contacts.findViewById(R.id.code_list);
                    code_list.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TreeNode tn = (TreeNode) parent.getAdapter().getItem(position);
                            // createContactsTree gives organization nodes the "org_" prefix and
                            // person nodes the bare user id, so the prefix alone tells the two
                            // apart.
                            if (tn.getValue().startsWith("org_")) {
                                ((ContactsTreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
                            } else {
                                Intent intent = new Intent(context, ContactorActivity.class);
                                intent.putExtra("userId", tn.getValue());
                                startActivity(intent);
                                intoAnim();
                            }
                        }
                    });
                    contacts.findViewById(R.id.contacts_refresh).setOnClickListener(new refreshData());
                    // The dialog is created here but not shown; refreshData shows it for manual
                    // reloads, and the handler dismisses it on any message.
                    mLoading = com.pridelia.mb.custom.LoadingDialog.createLoadingDialog(context, "加载中");
                    // Starts with refreshFlag false, so the SQLite copy is tried before the
                    // server.
                    new Thread(new loadContacts()).start();
                    return contacts;
                default:
                    break;
            }
        }
        return container;
    }

    /**
     * Builds the tree adapter from node with expand and collapse icons and shows level 1 expanded;
     * it touches code_list and so is called only from the handler on the main thread.
     */
    private void setPreson(){
        ContactsTreeAdapter ta = new ContactsTreeAdapter(context, node);
        ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
        ta.setExpandLevel(1);
        code_list.setAdapter(ta);
    }

    /**
     * Loads the contacts tree. Normal start: use the SQLite copy if one exists. Manual refresh:
     * delete this company's rows, then fetch from the server, post "load" so the handler shows the
     * new tree, and finally replace the stored rows with the new tree in one transaction.
     */
    class loadContacts implements Runnable{
        public void run(){
            Message msg = new Message();
            Bundle bundle = new Bundle();
            SharedPreferences sc = context.getSharedPreferences("entId", Context.MODE_PRIVATE);
            String ei = sc.getString("entId", "");
            // With no saved company id, entId keeps its previous value.
            if(!ei.equals("")){
                entId = Integer.parseInt(ei);
            }
            //从SQLite中加载账套树
            if(!refreshFlag){
                contactsNode = loadContacts();
                if(contactsNode!=null){
                    bundle.putBoolean("load", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    return;
                }
            }
            else{
                DBManager dm = DBManager.getInstance(context.getApplicationContext());
                if(!dm.isOpen()){
                    dm.open();
                }
                dm.beginTransaction();
                try{
                    // A refresh first clears this company's stored organizations and users, so
                    // until the server copy is saved again a normal start finds nothing in SQLite
                    // and goes to the network.
                    dm.executeSql("DELETE FROM user WHERE entId = " + ei);
                    dm.executeSql("DELETE FROM organization WHERE entId = " + ei);
                    dm.setTransaction();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    // endTransaction runs in finally, so the transaction is closed even when a
                    // delete throws; the exception itself is only logged.
                    dm.endTransaction();
                }
            }
            if (!NetWorkUtils.isNetworkAvailable(context.getApplicationContext())) { 
                bundle.putBoolean("NetError", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
                return;        
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("cookie",Context.MODE_PRIVATE);
            String sessionId = sharedPreferences.getString("JSESSIONID", "");  
            
            HttpClient httpClient = new DefaultHttpClient(); 
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,5000); 
            HttpGet httpget = new HttpGet("https://app-server.example/saas/moble/getContacts.action");
            // The server session travels as a JSESSIONID cookie taken from the "cookie"
            // preferences; an empty id is sent as is.
            httpget.setHeader("Cookie", "JSESSIONID=" + sessionId);
            HttpResponse response;
            try{
                response = httpClient.execute(httpget);
            }catch (ConnectTimeoutException e1) { 
                e1.printStackTrace();  
                bundle.putBoolean("timeout", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
                return;
            }catch(Exception e){
                e.printStackTrace();
                bundle.putBoolean("otherException", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
                return;
            }finally{
                // Reset in finally so the refresh button accepts a new tap whether the request
                // succeeded or threw.
                refreshFlag=false;
            }
            // Only status 200 is parsed; any other status is reported as "loadFail".
            if (response.getStatusLine().getStatusCode() == 200) { 
                String jsonStr = null;
                try {
                    jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
                } catch (Exception e){
                    e.printStackTrace();
                }   
                try {
                    if(jsonStr == null){
                        bundle.putBoolean("loadFail", true);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                    Gson gson = new Gson();
                    contactsNode = gson.fromJson(jsonStr,
                            new TypeToken<ContactsNode>(){}.getType());
                    // "load" is posted before the database write, so the tree appears without
                    // waiting for the SQLite inserts below.
                    bundle.putBoolean("load", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    //将账套树写入数据库 
                    if(contactsNode!=null){
                        DBManager dbManager = DBManager.getInstance(context.getApplicationContext());
                        if(!dbManager.isOpen()){
                            dbManager.open();
                        }
                        dbManager.beginTransaction();
                        try{
                            // Both tables are emptied completely, not only this company's rows,
                            // before saveContacts writes the new tree depth-first; all of it
                            // happens in one transaction.
                            dbManager.executeSql("delete from organization");
                            dbManager.executeSql("delete from user");
                            saveContacts(contactsNode, dbManager);
                            dbManager.setTransaction();
                        }catch(Exception e){
                            e.printStackTrace();
                        }finally{
                            dbManager.endTransaction();
                        }
                    } 
                }
                catch (Exception e) {
                    e.printStackTrace();  
                    mLoading.dismiss();
                } 
            }
            else{
                bundle.putBoolean("loadFail", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Rebuilds the organization and user objects of the current company from SQLite and hands them
     * to createTree. Organizations carry only the ids of their leader and parent as placeholder
     * objects, which createTree resolves. No organizations or no users gives null, which makes the
     * caller fetch from the server.
     */
    public ContactsNode loadContacts(){
        SharedPreferences sc = context.getSharedPreferences("entId", Context.MODE_PRIVATE);
        String ei = sc.getString("entId", "");
       
        if(ei==null){
            return null;
        }  
        else{
            List organizations = new ArrayList();
            List users = new ArrayList();
            
            DBManager dm = DBManager.getInstance(context.getApplicationContext());
            try {
                Cursor cursor = dm.find("organization", new String[]{"entId"}, new String[]{ei}, 
                    new String[] { "orgId", "name", "orgLeader", "pid" }, "orgId", null);
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    Organization org = new Organization();
                    org.setOrgId(cursor.getInt(0));
                    org.setName(cursor.getString(1));
                    
                    User u = new User();
                    // The leader id is stored as text; null means no leader, otherwise a User
                    // holding only the id stands in until createTree finds the full record.
                    String ld = cursor.getString(2);
                    if(ld==null){
                        org.setOrgLeader(null);
                    }
                    else{
                        u.setUserId(Integer.parseInt(ld));
                        org.setOrgLeader(u);
                    }
                    
                    Organization porg = new Organization();
                    // A null parent id marks the root organization; otherwise a placeholder
                    // Organization carries only the parent id.
                    String od = cursor.getString(3);
                    if(od!=null){
                        porg.setOrgId(Integer.parseInt(od));
                        org.setParentOrg(porg);
                    }
                    else{
                        org.setParentOrg(null);
                    }
                    organizations.add(org);
                    cursor.moveToNext();
                }
                cursor.close();
                
                if(organizations.size()==0){
                    return null;
                }
                else{
                    cursor = dm.find("user", new String[]{"entId"}, new String[]{ei}, 
                        new String[] { "userId", "name", "moblePhone", "orgId", "email", "sex","photo","birth" }, "userId", null);
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()){
                        User u = new User();
                        u.setUserId(cursor.getInt(0));
                        u.setName(cursor.getString(1));
                        u.setMoblePhone(cursor.getString(2)); 
                        u.setEmail(cursor.getString(4));
                        // saveContacts stores sex as the text of one char, so the first character
                        // restores it; an empty value would make charAt throw and end the read in
                        // the catch.
                        u.setSex(cursor.getString(5).charAt(0));
                        u.setPhoto(cursor.getString(6));
                        // Birth is stored as "yyyy-MM-dd"; null or empty gives no date, and a
                        // parse failure leaves the birth unset.
                        if(cursor.getString(7)==null||"".equals(cursor.getString(7))){
                            u.setBirth(null);
                        }else{
                            try {
                                Date birthday=dateFormat3.parse(cursor.getString(7));
                                u.setBirth(birthday);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        Organization o = new Organization();
                        o.setOrgId(cursor.getInt(3));
                        u.setOrganization(o);
                        users.add(u);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    
                    if(users.size()==0){
                        return null;
                    }
                }
            }
            catch (Exception e) {
                    e.printStackTrace();        
            }       
            // Whatever rows were read before an exception are still passed on; createTree returns
            // null if either list is empty.
            return createTree(organizations,users);
        }
    
    }
    
    /**
     * Links the flat lists into a hierarchy by id: each organization collects the organizations
     * whose parent id equals its own id, the users whose organization id matches, and the full
     * User object of its leader, then its sets are sorted. Example: orgs 1 (no parent), 2 and 3
     * (parent 1) make 1 the root with children 2 and 3. With several parentless organizations the
     * last one in the list becomes the root.
     */
    public ContactsNode createTree(List organizations,List users){
        ContactsNode node = null;
        if(organizations.size()==0 || users.size()==0){
            return node;
        }
        else{
            Organization root = null;
            for(int i=0;i<organizations.size();i++){
                Organization org = (Organization)organizations.get(i);
                int orgId = org.getOrgId();
                Integer leaderId = null;
                if(org.getOrgLeader()!=null){
                    leaderId = org.getOrgLeader().getUserId();
                }
                if(org.getParentOrg()==null){
                    root = org;
                }
                // Every pair of organizations is compared, so the work grows with the square of
                // the number of organizations.
                for(int j=0;j<organizations.size();j++){
                    Organization o = (Organization)organizations.get(j);
                    if(o.getParentOrg()!=null){
                        if(o.getParentOrg().getOrgId().equals(orgId)){
                            org.getChildren().add(o);
                        }
                    }
                }
                for(int j=0;j<users.size();j++){
                    User u = (User)users.get(j);
                    if(u.getOrganization().getOrgId().equals(orgId)){
                        org.getUsers().add(u);
                    }
                    if(leaderId!=null){
                        // The placeholder leader is swapped for the full user record, which
                        // carries the name createContactsTree shows.
                        if(leaderId.equals(u.getUserId())){
                            org.setOrgLeader(u);
                        }
                    }
                }
                // Sorting runs after linking so the new TreeSets contain the children and users
                // added above.
                sort(org);
            }
            if(root!=null){
                node = createContactsTree(root);
            }
        }
        return node;
    }
    
    /**
     * Replaces the children and user sets with TreeSets ordered by ascending id; entries whose ids
     * compare equal collapse into one, because a TreeSet treats a comparison of 0 as a duplicate.
     */
    private void sort(Organization org){
        if(org!=null){
            Set orgs = org.getChildren();
            Set users = org.getUsers();
            
            TreeSet ts1 = new TreeSet(new Comparator<Organization>(){
                public int compare(Organization o1, Organization o2) {
                    return o1.getOrgId().compareTo(o2.getOrgId());   
                }     
            }); 
            ts1.addAll(orgs);
            
            TreeSet ts2 = new TreeSet(new Comparator<User>(){
                public int compare(User o1, User o2) {
                    return o1.getUserId().compareTo(o2.getUserId());   
                }     
            }); 
            ts2.addAll(users);
            
            org.setChildren(ts1);
            org.setUsers(ts2);
        }
    }
    
    /**
     * Turns an organization and everything under it into ContactsNode form recursively:
     * sub-organizations come first, then the organization's own users, each as a leaf with contact
     * fields. Organization ids get the "org_" prefix that the click listener and saveContacts rely
     * on.
     */
    private ContactsNode createContactsTree(Organization organization){
        ContactsNode cn = new ContactsNode();
        cn.setId("org_" + organization.getOrgId());
        cn.setText(organization.getName());
        cn.setIsOrg(true);
        User u = organization.getOrgLeader();
        if(u!=null){
            cn.setLeaderName(u.getName());
        }
        // Children keep the order of the sorted sets, so sub-organizations and users appear in
        // ascending id order.
        List children = new ArrayList();
        if (organization.getChildren() != null && organization.getChildren().size()>0) { 
            List<Organization> list = new ArrayList(organization.getChildren());  
            for (Organization o : list) {  
                    ContactsNode h = createContactsTree(o);  
                    children.add(h);  
            }  
        }
        if (organization.getUsers() != null&&organization.getUsers().size()>0) { 
            Iterator unit = organization.getUsers().iterator();
            while(unit.hasNext()){
                User user=(User) unit.next();
                ContactsNode h = new ContactsNode();
                h.setId(user.getUserId().toString());
                h.setText(user.getName());
                h.setIsUser(true);
                h.setMobile(user.getMoblePhone());
                h.setSex(user.getSex());
                h.setEmail(user.getEmail());
                h.setPhoto(user.getPhoto());
                if(user.getBirth()==null||"".equals(user.getBirth())){
                    h.setBirth("");
                }else{
                    // Birth dates are formatted with dateFormat1, the same pattern the server uses
                    // for timestamps; no birth gives an empty string.
                    h.setBirth(dateFormat1.format(user.getBirth()));
                }
                children.add(h);
            }
        }
        cn.setChildren(children);
        return cn;
    }
    
    /**
     * Writes the tree depth-first: organization nodes go to "organization", user nodes to "user",
     * each with the current entId. Exceptions propagate so the caller's transaction can end
     * without setTransaction.
     */
    public void saveContacts(ContactsNode cn,DBManager dbManager)throws Exception{
        if(cn!=null){
            if(cn.getIsOrg()){
                ContentValues contentValues = new ContentValues();
                // Strips the four-character "org_" prefix, e.g. "org_12" is stored as "12".
                contentValues.put("orgId", cn.getId().substring(4, cn.getId().length()));
                contentValues.put("name", cn.getText());  
                // Leader and parent columns are written only when present; a missing parent marks
                // the root when loadContacts reads the rows back.
                if(cn.getLeaderId() != null){
                    contentValues.put("orgLeader", cn.getLeaderId());
                }
                if(cn.getpOrgId() != null){
                    contentValues.put("pid", cn.getpOrgId());
                }
                contentValues.put("entId", entId);
                dbManager.insert("organization", null, contentValues);
            }
            if(cn.getIsUser()){
                ContentValues contentValues = new ContentValues();
                contentValues.put("userId", cn.getId());
                contentValues.put("name", cn.getText());  
                contentValues.put("moblePhone", cn.getMobile());
                contentValues.put("orgId", cn.getUserOrg());
                contentValues.put("entId", entId);
                contentValues.put("sex", String.valueOf(cn.getSex()));
                contentValues.put("email", cn.getEmail());
                contentValues.put("photo", cn.getPhoto());
                contentValues.put("birth", cn.getBirth());
                dbManager.insert("user", null, contentValues);
            }
            for(int i=0;(cn.getChildren()!=null)&&i<cn.getChildren().size();i++){
                saveContacts((ContactsNode)cn.getChildren().get(i),dbManager);
            }
        }
    }
  
    /**
     * Loads timeline messages for flag "load" (cache first), "refresh" (page 1, replaces the list)
     * or "append" (next page). doInBackground returns a map with "result", "object" ({"list",
     * "total"}) and "netError", or null after a timeout; onPostExecute falls back to the cache
     * whenever the result is missing or false.
     */
    private class GetDataTask extends AsyncTask{
        private String flag="";
        public GetDataTask(String flag){
           this.flag=flag; 
        }
        
        @Override
        protected Object doInBackground(Object... params) {
            // "load" uses the cache when it holds anything, with a fixed total of 10.0 and
            // netError false, and makes no network call.
            if(flag.equals("load")){
                List list = new ArrayList();
                list = cacheManager.loadMsgCache();
                if(list.size()!=0){
                    Map msgMap = new HashMap();
                    Map mList = new HashMap();
                    mList.put("list", list);
                    mList.put("total", 10.0);
                    msgMap.put("result", true);
                    msgMap.put("object", mList);
                    msgMap.put("netError", false);
                    return msgMap;
                }
            }
            // Offline: the cached messages (or a null object when the cache is empty) come back
            // with netError true, so an append does not add them to the list.
            if (!NetWorkUtils.isNetworkAvailable(context.getApplicationContext())){    
                List list = new ArrayList();
                list = cacheManager.loadMsgCache();
                Map msgMap = new HashMap();
                if(list.size()!=0){
                    Map mList = new HashMap();
                    mList.put("list", list);
                    mList.put("total", 10.0);
                    msgMap.put("result", true);
                    msgMap.put("object", mList);
                    msgMap.put("netError", true);
                }
                else{
                    msgMap.put("result", true);
                    msgMap.put("object", null);
                    msgMap.put("netError", true);
                }
                return msgMap;        
            }
            
            // These message objects go to the shared handler only when the request throws.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            Map msgMap = new HashMap();
                       
            SharedPreferences sharedPreferences = context.getSharedPreferences("cookie",Context.MODE_PRIVATE);
            String sessionId = sharedPreferences.getString("JSESSIONID", ""); 
            HttpClient httpClient = new DefaultHttpClient(); 
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,5000); 
            HttpPost httppost = new HttpPost("https://app-server.example/saas/moble/getAllMsg.action");
            httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
            HttpResponse response;
            try{
                List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
                // The page number is the only form field of the request.
                params1.add(new BasicNameValuePair("pageIndex", pageIndex+""));
                httppost.setEntity(new UrlEncodedFormEntity(params1,"utf-8"));
                response = httpClient.execute(httppost);
            }catch (ConnectTimeoutException e1) { 
                e1.printStackTrace();  
                bundle.putBoolean("timeout", true);
                msg.setData(bundle);
                mPullListView.post(new Runnable() {
                    public void run() {
                        mPullListView.onPullDownRefreshComplete();
                    }
                });
                handler.sendMessage(msg);
                return null;
            }catch(Exception e){
                e.printStackTrace();
                bundle.putBoolean("otherException", true);
                msg.setData(bundle);
                Log.i(TAG, "访问网络出错2");
                mPullListView.post(new Runnable() {
                    public void run() {
                        mPullListView.onPullDownRefreshComplete();
                    }
                });
                handler.sendMessage(msg);
                return msgMap;
            }
            if (response.getStatusLine().getStatusCode() == 200) { 
                String jsonStr = null;
                try {
                    jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
                } catch (Exception e){
                    e.printStackTrace();
                    httpClient.getConnectionManager().shutdown();
                    msgMap.put("result", false);
                    return msgMap;
                }
                          
                Gson gson = new Gson();
                Map map = null;
                // f stays false when the body cannot be parsed, so such a reply counts as a failed
                // load.
                Boolean f =false;
                try {
                    map = gson.fromJson(jsonStr,
                            new TypeToken<Map<String, ?>>() {
                            }.getType());
                    f = (Boolean)map.get("result");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                msgMap.put("netError", false);
                if(f){
                    Map re = (Map)map.get("object");
                    Object msgCount = (Object)map.get("msg");//消息数量
                    if(re!=null){   //对象不为空
                        // A refresh empties the cache before saving the new page; an append adds
                        // to it, so the cache holds the pages loaded since the last refresh, in
                        // order.
                        if(!flag.equals("append")){
                            cacheManager.clearMsgCache();
                        }
                        cacheManager.saveMsgCache((List)re.get("list"));
                        msgMap.put("result", true);
                        msgMap.put("object", re);
                        //从服务器端获取了消息
                        Message m=new Message();
                        Bundle b=new Bundle();
                        // The count comes from the reply's "msg" field; the handler parses the
                        // text, e.g. "3.0", and shows 3 on the tab badge.
                        b.putString("showCount", msgCount.toString());
                        m.setData(b);
                        m.setTarget(handler);
                        m.sendToTarget();
                        
                    }
                    else{
                        msgMap.put("result", true);
                        msgMap.put("object", null);
                    }
                }
                else{
                    msgMap.put("result", false);
                }
            }
            else{
               msgMap.put("result", false); 
            }
            // A new client is created for each request, so its connection manager is shut down
            // after each one.
            httpClient.getConnectionManager().shutdown();
            return msgMap;              
        }
        
        /**
         * Same cache fallback as the offline branch of doInBackground: cached messages or a null
         * object, with netError always true.
         */
        private Object getMsgCache(){
            List list = new ArrayList();
            list = cacheManager.loadMsgCache();
            Map msgMap = new HashMap();
            if(list.size()!=0){
                Map mList = new HashMap();
                mList.put("list", list);
                mList.put("total", 10.0);
                msgMap.put("result", true);
                msgMap.put("object", mList);
                msgMap.put("netError", true);
            }
            else {
                msgMap.put("result", true);
                msgMap.put("object", null);
                msgMap.put("netError", true);
            }
            return msgMap;
        }
        
        /**
         * Applies the loaded page on the main thread. A null or failed result is replaced by the
         * cache; then a null object ends paging for an append or empties the list otherwise, and a
         * non-null list is appended, replaces msgList, or (for "load") is taken from the cache.
         * List listeners are installed only when data arrives.
         */
        @Override  
        protected void onPostExecute(Object obj) {  
            lock=0; //释放锁 
            // Null comes from the timeout path; the cache is used instead.
            if(obj == null)obj = getMsgCache();  
            Map map = (Map)obj;
            Boolean result = (Boolean) map.get("result");
            if(result==null||!result){
                obj = getMsgCache();  
                map = (Map)obj;
            }
            
            boolean netError = (Boolean) map.get("netError");
            Map m1 = (Map) map.get("object");
            
            if(m1==null){
                // An append that gets no object means there are no more pages, so scroll loading
                // stops.
                if("append".equals(flag)){
                    hasMoreData = false;
                    mPullListView.setHasMoreData(hasMoreData);
                }else{
                    // Otherwise the list is emptied and a new empty adapter is set, showing the
                    // no-data state.
                    if (msgList != null && msgList.size() > 0) {  
                        msgList.clear();  
                        mAdapter.notifyDataSetChanged();  
                    }  
                    msgList = new ArrayList();
                    mAdapter = new MsgListAdapter(msgList,replyListIsDisplyList);
                    mListView.setAdapter(mAdapter);
                    mPullListView.setHasData(false);  
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                }
            }else{
                List list = (List) m1.get("list");
                Double d = (Double) m1.get("total");
                int total = d.intValue();
                // An append that only got cached data because of a network error is dropped and
                // the page is lowered again, e.g. 3 back to 2, so the next scroll asks for page 3
                // once more.
                if(flag.equals("append") && netError){
                    pageIndex--;
                }else if(flag.equals("append")){
                    // New messages are added to msgList and a matching flag object to
                    // replyListIsDisplyList, which keeps the two lists index-aligned.
                    msgList.addAll(list);
                    List<ReplyListIsDisply> reply = new ArrayList<ReplyListIsDisply>();
                    for(int i = 0 ; i < list.size() ; i++){
                        //通过list获得一条消息
                        Map oneMsgMap = (Map)list.get(i);
                        ReplyListIsDisply replyListIsDisply = new ReplyListIsDisply();
                        // sysMsgRead "1" means unread and "2" read; other values leave the flag
                        // object's default.
                        if(oneMsgMap.get("sysMsgRead").equals("1")){
                            replyListIsDisply.setMsgIsRead(false);
                        }else if(oneMsgMap.get("sysMsgRead").equals("2")){
                            replyListIsDisply.setMsgIsRead(true);
                        }
                        reply.add(replyListIsDisply); 
                        
                    }
                    replyListIsDisplyList.addAll(reply);
                    mAdapter.notifyDataSetChanged();    
                }else if(flag.equals("refresh")){  
                    // A refresh replaces msgList with the new page and builds new flags and a new
                    // adapter; the divider drawable and 15-pixel height are set here because the
                    // rows are now loaded.
                    mListView.setDivider(getResources().getDrawable(R.drawable.itembg));
                    mListView.setDividerHeight(15);
                    msgList = list;
                    // UI操作，显示列表
                    if (msgList!=null&&msgList.size() != 0) {
                        replyListIsDisplyList = new ArrayList<ReplyListIsDisply>();
                        for(int i = 0 ; i < msgList.size() ; i++){
                            //通过list获得一条消息
                            Map oneMsgMap = (Map)msgList.get(i);
                            ReplyListIsDisply replyListIsDisply = new ReplyListIsDisply();
                            if(oneMsgMap.get("sysMsgRead").equals("1")){
                                replyListIsDisply.setMsgIsRead(false);
                            }else if(oneMsgMap.get("sysMsgRead").equals("2")){
                                replyListIsDisply.setMsgIsRead(true);
                            }
                            replyListIsDisplyList.add(replyListIsDisply); 
                        }
                        mAdapter =new MsgListAdapter(msgList,replyListIsDisplyList);
                        mListView.setAdapter(mAdapter);
                    }  
                    else{
                        mAdapter = new MsgListAdapter(msgList,replyListIsDisplyList);
                        mListView.setAdapter(mAdapter);
                        mPullListView.setHasData(false);  
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        return;
                    }
                }else if(flag.equals("load")){
                    // "load" rebuilds the flags from the cached list and hides the empty-content
                    // text; an empty cache shows that text and returns.
                    msgList = list;
                    if (msgList != null && msgList.size() != 0) {
                        replyListIsDisplyList = new ArrayList<ReplyListIsDisply>();
                        for(int i = 0 ; i < msgList.size() ; i++){
                            ReplyListIsDisply replyListIsDisply = new ReplyListIsDisply();
                            //通过list获得一条消息
                            Map oneMsgMap = (Map)msgList.get(i);
                            if(oneMsgMap.get("sysMsgRead").equals("1")){
                                replyListIsDisply.setMsgIsRead(false);
                            }else if(oneMsgMap.get("sysMsgRead").equals("2")){
                                replyListIsDisply.setMsgIsRead(true);
                            }
                            replyListIsDisplyList.add(replyListIsDisply); 
                        }
                        mAdapter =new MsgListAdapter(msgList,replyListIsDisplyList);                
                        mAdapter.notifyDataSetChanged();
                        noContentView.setVisibility(View.GONE);
                    }
                    else{
                        noContentView.setVisibility(View.VISIBLE);
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        return;
                    }
                }
                // Ends both refresh indicators, passes the more-data state to the list and stores
                // the time of this load.
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                mPullListView.setHasMoreData(hasMoreData);
                setLastUpdateTime();
                
                // Row clicks mark the message read and follow its appLink when showLink is "y". A
                // link has the form "app/...?key=value&key=value": the text before the first "/"
                // picks the module, and most targets first pass through an access check that
                // starts jumpIntent when allowed.
                mListView.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!NetWorkUtils.isNetworkAvailable(context)) { 
                            Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                            return;        
                        }
                        //检查用户是否登陆过，没有的话都跳转拦截Welcome
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                        String sessionId = sharedPreferences.getString(
                                "JSESSIONID", "");
                        if (TextUtils.isEmpty(sessionId)) {                    
                            Intent intent = new Intent(context, Welcome.class);
                            context.startActivity(intent);
                            getActivity().finish();
                            return;
                        }
                        Log.i(TAG, "进入点击事件");
                        // The click position indexes msgList directly.
                        Map oneItem =  (Map) msgList.get(position);
                        if(oneItem==null){
                            CommUtils.showToast("获取数据失败！");
                            return;
                        }
                        Double msgId=(Double)oneItem.get("msgId");
                        // The read state is stored in the cache by message id, and the row is
                        // redrawn only when its flag changes from unread to read.
                        cacheManager.setMsgRead(msgId.intValue() + "");
                        if(replyListIsDisplyList.get(position).getMsgIsRead()==false){
                            replyListIsDisplyList.get(position).setMsgIsRead(true);
                            mAdapter.notifyDataSetChanged();
                        }
                        String msgcontent = (String)oneItem.get("content"); 
                        String   msgLink = (String)oneItem.get("appLink");
                        String  isshowLink = (String)oneItem.get("showLink");
                        Log.i(TAG, "msgLink=" + msgLink);
                        Log.i(TAG, "isshowLink=" + isshowLink);
                        // isshowLink is compared after msgLink is checked, so a message with a
                        // link must also carry showLink.
                        if(msgLink!=null&&!"".equals(msgLink)&&isshowLink.equals("y")){
                            int slashIndex = msgLink.indexOf("/");
                            String app = msgLink.substring(0, slashIndex);
                            Log.i(TAG, "app=" + app);
                            // Approval link: pageFlag is the text between the first "=" and the
                            // first "&", applyId the text after the last "=". Example
                            // "approve/d?p=wdsp&id=15" gives pageFlag "wdsp" and applyId "15", and
                            // "wdsp" becomes pageFlag "myapprove" ("wdsq" becomes "myapply").
                            if("approve".equals(app)){
                                int  firstEq =   msgLink.indexOf("=");
                                int lastEq =   msgLink.lastIndexOf("=");
                                int ampIndex = msgLink.indexOf("&");
                                String pageFlag = msgLink.substring(firstEq+1, ampIndex);
                                String applyId  = msgLink.substring(lastEq+1);
                                Intent intent = new Intent(context, ApplyDetailActivity.class);
                                intent.putExtra("applyId", applyId+"");
                                if("wdsp".equals(pageFlag)){
                                    intent.putExtra("pageFlag","myapprove");
                                }else if("wdsq".equals(pageFlag)){
                                    intent.putExtra("pageFlag","myapply");
                                }
                                intent.putExtra("msgFlag","msg");
                                showProgressDialog(getActivity(),R.string.isloading);
                                // From 4 makes appJump start jumpIntent if app "2" is installed
                                // and permitted.
                                new GetCompanyAndUserAccessTask("2",4,null,intent)
                                .execute();
                                
                            }else if("repair".equals(app)){
                                int  firstEq =   msgLink.indexOf("=");
                                int  lastEq =   msgLink.lastIndexOf("=");
                                int  ampIndex = msgLink.indexOf("&");
                                int  questionIndex = msgLink.indexOf("?");
                                String  questionId  = msgLink.substring(lastEq+1);
                                String currTab = msgLink.substring(questionIndex+1, firstEq);
                                if("currTab".equals(currTab)){
                                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                                    intent.putExtra("questionId", questionId+"");
                                    intent.putExtra("msgFlag","msg");
                                    // companyAccess is filled only by GetCompanyAcessTask from the
                                    // launcher tab; while it is null here the full access task
                                    // decides, otherwise isInstall and a user-permission check for
                                    // app 6 decide.
                                    if(companyAccess == null){
                                        showProgressDialog(getActivity(),R.string.isloading);
                                        new GetCompanyAndUserAccessTask("6",4,null,intent)
                                        .execute();
                                    }
                                    else if(!isInstall("6")){
                                        String resultCode = "还未安装此应用！";
                                        Intent noinstallintent = new Intent(getActivity(),AccessResultActivity.class);
                                        noinstallintent.putExtra("appid", 6);
                                        noinstallintent.putExtra("code",resultCode);
                                        startActivity(noinstallintent);
                                        intoAnim();
                                    }
                                    else{
                                        GetUserAccessSend send = new GetUserAccessSend();
                                        send.setAppId(6);
                                        new GetUserAcessTask(3,6,intent).execute(send);
                                    }           
                                }
                                else{
                                    Intent intent = new Intent(context, WorkerDetailActivity.class);
                                    intent.putExtra("questionId", questionId+"");
                                    intent.putExtra("pageFlag", "wait");
                                    intent.putExtra("msgFlag","msg");
                                    showProgressDialog(getActivity(),R.string.isloading);
                                    new GetCompanyAndUserAccessTask("6",4,null,intent)
                                    .execute();
                                }
                                
                               
                                
                            }else if ("journal".equals(app)){
                                int  firstEq =   msgLink.indexOf("=");
                                int  lastEq =   msgLink.lastIndexOf("=");
                                int  ampIndex = msgLink.indexOf("&");
                                String pageFlag = msgLink.substring(firstEq+1, ampIndex);
                                String journalId  = msgLink.substring(lastEq+1);
                                Intent intent = new Intent(context, JournalDetailActivity.class);
                                intent.putExtra("rzId", journalId);
                                /* （定义日志怎样查看怎样回复的flag）*/
                                if("myjournal".equals(pageFlag)){
                                    intent.putExtra("pageFlag", "myjournal");
                                    intent.putExtra("state", "0");
                                }else if("mycopy".equals(pageFlag)){
                                    intent.putExtra("pageFlag", "mycopy");
                                    intent.putExtra("state", "0");
                                }else if("mydp".equals(pageFlag)){
                                    intent.putExtra("pageFlag", "mydp");
                                    intent.putExtra("state", "0");
                                }
                                intent.putExtra("msgFlag", "msg");
                                showProgressDialog(getActivity(),R.string.isloading);
                                new GetCompanyAndUserAccessTask("8",4,null,intent)
                                .execute();
                               
                                }else if("atten".equals(app)){
                                    String locx,locy;
                                    if(msgLink.indexOf("id=")==-1){
                                    int  firstEq =   msgLink.indexOf("=");
                                    int  lastEq =   msgLink.lastIndexOf("=");
                                    int  ampIndex = msgLink.indexOf("&");
                                    locx = msgLink.substring(firstEq+1, ampIndex);
                                    locy  = msgLink.substring(lastEq+1);                                    
                                    }else{
                                        int  questionIndex = msgLink.indexOf("?");
                                        String strparams = msgLink.substring(questionIndex);
                                        String[] params = strparams.split("&");
                                        locx =params[1].substring(params[1].indexOf("=")+1, params[1].length());
                                        locy =params[2].substring(params[2].indexOf("=")+1, params[2].length());
                                    }
                                    Intent intent = new Intent(context, CheckWorkDetailActivity.class);
                                    intent.putExtra("locx", locx+"");
                                    intent.putExtra("locy", locy+"");
                                    intent.putExtra("poi_result", msgcontent);
                                    showProgressDialog(getActivity(),R.string.isloading);
                                    new GetCompanyAndUserAccessTask("11",4,null,intent).execute();
                                }else if("birth".equals(app)){
                                    int  firstEq =   msgLink.indexOf("=");
                                    int  ampIndex = msgLink.indexOf("&");
                                    String birthUserId;
                                     if(ampIndex==-1){
                                        birthUserId = msgLink.substring(firstEq+1);
                                    }else{
                                        birthUserId = msgLink.substring(firstEq+1, ampIndex);
                                    }
                                    Intent intent = new Intent(context, ContactorActivity.class);
                                    intent.putExtra("userId", birthUserId);
                                    startActivity(intent);
                                    intoAnim();
                                } else if ("share".equals(app)) {
                                    String[] strS = msgLink.split("=");
                                    String shareId=strS[strS.length-1];
                                    String pageSegment=strS[strS.length-2];
                                    String pageFlag = pageSegment.split("&")[0];
                                    Log.i(TAG, "msgLink="+msgLink);
                                    Intent intent = new Intent(getActivity(), ReplyDetailInfoActivity.class);
                                    intent.putExtra("shareId",  Integer.parseInt(shareId));
                                    int index=1;
                                        if(pageFlag.equals("shareme")){
                                            index=1;
                                        }else if(pageFlag.equals("myshare")){
                                            index=2;
                                        }else if(pageFlag.equals("guidang")){
                                            index=3;
                                        }
                                    Log.i(TAG, "shareId="+shareId+"pageFlag="+index);
                                    intent.putExtra("pageFlag", index);
                                    showProgressDialog(getActivity(),R.string.isloading);
                                    new GetCompanyAndUserAccessTask("10",4,null,intent)
                                    .execute();
                                    
                                    
                                }
                        }
                    }
                    
                });
                
                mListView.setOnKeyListener(new OnKeyListener() {
                    
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
         
                        // Returning false leaves key handling to the list view.
                        return false;
                    }
                });
                
                // A long press asks for confirmation, then removes the message from msgList and
                // its flag from replyListIsDisplyList at the same position, keeping both aligned,
                // and deletes it from the cache.
                mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View oneItem,final int position, long id) {
                        Map item = (Map) msgList.get(position);
                        if(item==null){
                            CommUtils.showToast("获取数据失败！");                    
                        }
                        else{
                            final Double msgId =  (Double)item.get("msgId");
                            CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setTitle("提示");
                            builder.setMessage("确定要删除该条消息？");
                            builder.setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        dialog.dismiss();
                                    }
                                });
                            builder.setPositiveButton("删除",new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();    
                                    msgList.remove(position);
                                    replyListIsDisplyList.remove(position);
                                    mAdapter.notifyDataSetChanged();                                  
                                    Map m = new HashMap();
                                    // The cache key is the Double id as text, e.g. 15.0 becomes
                                    // "15.0".
                                    m.put("msgId", msgId + "");
                                    cacheManager.deleteOneMsg(m);
                                }
                            });
                            builder.create().show();
                        }  
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });
            
            }
        }
    }
        
    /**
     * Adapter over the message maps; its flag list must have an entry for every message position,
     * since getView reads both by the same index.
     */
    class MsgListAdapter extends BaseAdapter {
        private List msgs;
        List<ReplyListIsDisply> replyListIsDisplyList;
       
        public MsgListAdapter(List list,List<ReplyListIsDisply> replyListIsDisplyList){
            msgs = list;
            this.replyListIsDisplyList=replyListIsDisplyList;
           
        }
        
        public int getCount() {
            return msgs.size();
        }

        public Object getItem(int position) {
            return msgs.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so each branch below resets the visibility of the parts it may have
         * shown for an earlier message; the badge is kept as a view tag so a reused row keeps one
         * badge.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View onemsgview = convertView;
            if (convertView == null) {
                onemsgview = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.one_msg_list, null);
            }
              
            final ReplyListIsDisply replyListIsDisply = replyListIsDisplyList.get(position);
            final ArrayList<SharePic> pics = new ArrayList<>();
           
            CircularImage image = (CircularImage) onemsgview
                    .findViewById(R.id.image);
            final NoScrollGridView nsgv_one_msg_list_pics = (NoScrollGridView) onemsgview
                    .findViewById(R.id.nsgv_one_msg_list_pics);
            final TextView accessory =  (TextView) onemsgview.findViewById(R.id.tv_one_msg_list_files);
            final ArrayList<String> paths = new ArrayList<>();
            // A tap on a picture opens the full-screen viewer with all of this row's picture paths
            // and the tapped index.
            nsgv_one_msg_list_pics.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent intent = new Intent(context,ImageShowActivity.class);
                    intent.putExtra("imgPosition", position);
                    intent.putStringArrayListExtra("infos", paths);
                    context.startActivity(intent);
                }
            });
            final Map oneMsgMap = (Map) msgs.get(position); 
            String appLink = (String) oneMsgMap.get("appLink");
            // Share messages show pictures from "pic" and an attachment link from "file"; any
            // other link hides the picture grid.
            if(appLink != null && appLink.startsWith("share")){
                 List<Map<String, Object>> picData=( ArrayList<Map<String, Object>>) oneMsgMap.get("pic");
                 if(picData!=null && picData.size()>0){
                     nsgv_one_msg_list_pics.setVisibility(View.VISIBLE);
                     for(int i=0;i<picData.size();i++){
                         SharePic pic = new SharePic();
                         // Ids come from Gson as Double and are converted to int.
                         pic.setId((((Double)picData.get(i).get("id")).intValue()));
                         pic.setPicName((String)picData.get(i).get("picName"));
                         pic.setPicPath((String)picData.get(i).get("picPath"));
                         paths.add((String)picData.get(i).get("picPath"));
                         pics.add(pic);
                     }
                     Share_show_GridAdapter share_show_GridAdapter=new Share_show_GridAdapter(getActivity(), pics) ;
                     nsgv_one_msg_list_pics.setAdapter(share_show_GridAdapter) ;
                 }else{
                     nsgv_one_msg_list_pics.setVisibility(View.GONE);
                 }
                 // The link shows the attachment count, e.g. "附件3个" for three files; each tap
                 // rebuilds the file list from the map and shows it in a dialog.
                 if(oneMsgMap.get("file") != null && ((ArrayList) oneMsgMap.get("file")).size() > 0){
                     accessory.setVisibility(View.VISIBLE);
                         accessory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
                         accessory.setText( "  附件" +
                                 ((ArrayList) oneMsgMap.get("file")).size()+"个");
                     accessory.setOnClickListener(new OnClickListener() {
                         ArrayList<Map<String, Object>> fileData=( ArrayList<Map<String, Object>>) oneMsgMap.get("file");
                         ArrayList<ShareFile> files=new ArrayList<ShareFile>();
                         @Override
                         public void onClick(View v) {
                             files.clear();
                             for(int i=0;i<fileData.size();i++){
                                 ShareFile f = new ShareFile();
                                 f.setFileName((String)fileData.get(i).get("fileName"));
                                 f.setFilePath((String)fileData.get(i).get("filePath"));
                                 f.setId((((Double)fileData.get(i).get("id")).intValue()));
                                 f.setShareId((((Double)fileData.get(i).get("shareid")).intValue()));
                                 files.add(f);
                             }
                             CustomDialog.Builder builder = new CustomDialog.Builder(context);
                             builder.setTitle("附件列表");
                             View view = View.inflate(context, R.layout.share_dialog_view, null);
                             builder.setContentView(view);
                             dialogInit(view);
                             builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
                             });
                             builder.create().show();
                         }
                         //对话框初始化UI
                         private void dialogInit(View view){
                             ListView list = (ListView) view.findViewById(R.id.share_dialog_list);
                             Share_Dialog_Adapter dialog_Adapter = new Share_Dialog_Adapter(files, context);
                             list.setAdapter(dialog_Adapter);
                         }
                     });
                 }else{
                     accessory.setVisibility(View.GONE);
                     accessory.setText("");
                 }
            }else{
                nsgv_one_msg_list_pics.setVisibility(View.GONE);
            }
            
            // Approval messages show only the first entry of "applyfile"; an entry without a name
            // hides the link.
            if(appLink != null && appLink.startsWith("approve")){
                ArrayList<Map<String, Object>> applyfile =  (ArrayList<Map<String, Object>>) oneMsgMap.get("applyfile");
                if(applyfile!=null&&applyfile.size()>0){
                    String applyfileName=(String)applyfile.get(0).get("fileName");
                    String  applyFilePath=(String)applyfile.get(0).get("filePath");
                    if(!TextUtils.isEmpty(applyfileName)){
                        accessory.setVisibility(View.VISIBLE);
                        accessory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
                        accessory.setText( "  " +
                                applyfileName+"  ");
                        accessory.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The apply id is the text after the last "=" of the message's
                                // appLink.
                                int i = ((String) oneMsgMap.get("appLink")).lastIndexOf("=");
                                String applyId = ((String) oneMsgMap.get("appLink")).substring(i + 1);
                                Log.i("-------Approve---applyId=", applyId);
                                Log.i("-------Approve---applyId=", applyId);
                                if (!TextUtils.isEmpty(applyId)) {
                                    Integer id = Integer.parseInt(applyId);
                                    // 判断文件的下载状态
                                    if (approveIsloading.contains(id)) {
                                        UIHelper.ToastMessage(getActivity(),
                                                R.string.fileisloading);
                                        return;
                                    }
                                    // The id is marked before the lookup; it is cleared when an
                                    // existing file is opened, when the download dialog is
                                    // canceled, or when DownloadFileTask finishes.
                                    approveIsloading.add(id);
                                    // A path saved after an earlier download is reused only while
                                    // the file still exists; otherwise the user is asked to
                                    // download it again.
                                    String localPath = findFilePathByApplyId(id);
                                    if (!TextUtils.isEmpty(localPath)) {
                                        // 判断文件是否还存在
                                        File f = new File(localPath);
                                        if (f.exists()) {
                                            // 如果文件存在就直接打开
                                            if (id != null && approveIsloading.contains(id)) {
                                                approveIsloading.remove(id);
                                            }
                                            CallOtherOpeanFile.openFile(getActivity(), f);
                                        } else {
                                            downloadfile(id, (String) ((Map) ((ArrayList) oneMsgMap
                                                    .get("applyfile")).get(0)).get("fileName"),
                                                    (String) ((Map) ((ArrayList) oneMsgMap
                                                    .get("applyfile")).get(0)).get("filePath"));
                                        }
                                    } else {
                                        downloadfile(id, (String) ((Map) ((ArrayList) oneMsgMap
                                                .get("applyfile")).get(0)).get("fileName"),
                                                (String) ((Map) ((ArrayList) oneMsgMap.get("applyfile")).get(0))
                                                        .get("filePath"));
                                    }
                                }
                            }
                        });
                    }
                    else{
                        accessory.setVisibility(View.GONE);
                        accessory.setText("");
                    }
                  
                }
                else{
                    accessory.setVisibility(View.GONE);
                    accessory.setText("");
                }
            }
            // The badge is stored under the R.id.image key on the avatar view, so a recycled row
            // reuses the same badge instead of adding another.
            BadgeView badgeView = (BadgeView) image.getTag(R.id.image);
            if(badgeView == null){
                badgeView = new BadgeView(getActivity());
                image.setTag(R.id.image, badgeView);
            }
            // Read rows get a grey "已读" badge, unread rows a red "未读" one.
            if(replyListIsDisply.getMsgIsRead()){
                badgeView.setTargetView(image);
                badgeView.setBadgeMargin(5, 0, 0, 0);
                badgeView.setBackground(20, Color.parseColor("#999999"));
                badgeView.setText("已读");
            }else{
                badgeView.setTargetView(image);
                badgeView.setBadgeMargin(5, 0, 0, 0);
                badgeView.setBackground(20, Color.parseColor("#d3321b"));
                badgeView.setText("未读");
            }
            
            
            // The input-method manager is captured for the reply and touch listeners below.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            
            CircularImage msgImage = (CircularImage) onemsgview.findViewById(R.id.image);
            TextView msgtype = (TextView) onemsgview.findViewById(R.id.msgtype);
            TextView msguserName = (TextView) onemsgview.findViewById(R.id.msguser);
            TextView msgcontent = (TextView) onemsgview
                    .findViewById(R.id.msgcontent);
            TextView msgcreatetime = (TextView) onemsgview.findViewById(R.id.msgcreatetime);
            TextView msgId = (TextView) onemsgview.findViewById(R.id.msgId);
            final LinearLayout msg_reply_share  = (LinearLayout) onemsgview.findViewById(R.id.msg_reply_share);
            final TextView msg_reply_share_count = (TextView) onemsgview.findViewById(R.id.msg_reply_share_count);
            msg_reply_share.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
            msg_img_notload=(ImageView) onemsgview.findViewById(R.id.msg_img_notload);
            ImageView msg_map=(ImageView)onemsgview.findViewById(R.id.msg_map);;           
            NoScrollListView nl_work_sp_layout=(NoScrollListView)onemsgview.findViewById(R.id.nl_work_sp_layout);
            LinearLayout work_rz_layout=(LinearLayout)onemsgview.findViewById(R.id.work_rz_layout);
            
            TextView tv_one_msg_list_todaysummary=(TextView)onemsgview.findViewById(R.id.tv_one_msg_list_todaysummary);
            TextView tv_one_msg_list_tomorrowplan=(TextView)onemsgview.findViewById(R.id.tv_one_msg_list_tomorrowplan);
            TextView tv_one_msg_list_xinde=(TextView)onemsgview.findViewById(R.id.tv_one_msg_list_xinde);
            TextView tv_one_msg_list_comment=(TextView)onemsgview.findViewById(R.id.tv_one_msg_list_comment);
            TextView tv_one_msg_list_comment_content=(TextView)onemsgview.findViewById(R.id.tv_one_msg_list_comment_content); 
            LinearLayout ll_work_sp_layout=(LinearLayout) onemsgview.findViewById(R.id.ll_work_sp_layout);
            LinearLayout ll_list_timeline_item_comments=(LinearLayout) onemsgview.findViewById(R.id.ll_list_timeline_item_comments);
            
            // Every part that only some message types show is reset here before the per-app
            // branches make it visible again.
            ll_list_timeline_item_comments.setVisibility(View.VISIBLE);
            TextView  tv_list_timeline_item_comment=(TextView) onemsgview.findViewById(R.id.tv_list_timeline_item_comment);
            ll_work_sp_layout.setVisibility(View.GONE);
            work_rz_layout.setVisibility(View.GONE);
            msg_img_notload.setVisibility(View.GONE);  
            msg_map.setVisibility(View.GONE);
            
            // The message id is shown as a whole number taken from Gson's Double.
            Double dou=(Double)oneMsgMap.get("msgId");
            msgId.setText(dou.intValue()+"");
            final String applink=(String)oneMsgMap.get("appLink");
            // The text before the first "/" of appLink picks the extra layout: approvals show
            // their approvers, journals their summary fields, attendance a map picture; repair and
            // journal messages hide the plain content.
            if(applink!=null&&!"".equals(applink)){
                int i=applink.indexOf("/");
                String app = applink.substring(0,i);
                if("approve".equals(app)){
                    ll_work_sp_layout.setVisibility(View.VISIBLE);
                    List approverList = (List)oneMsgMap.get("approverList");
                    
                    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
                    for(int k = 0 ; approverList != null && k < approverList.size() ; k++){
                        Map oneApprovalMap = (Map)approverList.get(k);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        
                        // The state may arrive as a number or a string, so it is read through its
                        // text; 0, 1 and 2 give the three result labels, and other values leave
                        // "result" unset.
                        int appState = Double.valueOf(Double.parseDouble(oneApprovalMap.get("state").toString())).intValue();
                        if(appState == 0){
                            map.put("result", "审批中");
                        }
                        else if(appState == 1){
                            map.put("result", "拒绝");
                        }
                        else if(appState == 2){
                            map.put("result", "同意");
                        }
                        
                        map.put("approverName", oneApprovalMap.get("name"));
                        // Approval times come in the dateFormat1 pattern and are shown as
                        // "yyyy-MM-dd HH:mm"; an unparsable time leaves "approveDate" unset.
                        if((String)oneApprovalMap.get("approdate") != null && !"".equals((String)oneApprovalMap.get("approdate"))){
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                Date dateTime = dateFormat.parse((String)oneApprovalMap.get("approdate"));
                                map.put("approveDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dateTime));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }else{
                            map.put("approveDate", "");
                        }
                        
                        listItem.add(map);
                    }

                    // The three map keys fill the three text views of each approver row, in order.
                    SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem,
                            R.layout.one_approver_msg_list_item,
                            new String[] {"result", "approverName", "approveDate" },
                            new int[] { R.id.result, R.id.approverName, R.id.approveDate });

                    nl_work_sp_layout.setAdapter(listItemAdapter);
                }else if("repair".equals(app)){
                    msgcontent.setVisibility(View.GONE);
                }else if("journal".equals(app)){
                    msgcontent.setVisibility(View.GONE);
                    work_rz_layout.setVisibility(View.VISIBLE);
                    accessory.setVisibility(View.GONE);
                    Map oneJournalMap  =(Map) oneMsgMap.get("oneJournalMap");
                    // A missing journal map is replaced by an empty one, so every field below
                    // shows its placeholder text.
                    if(oneJournalMap == null){
                        Log.i("saas", "oneJournalMap = null");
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
                        tv_one_msg_list_comment.setText("该日志由"+ (String)oneJournalMap.get("pjrname") +"点评");
                    }else{
                        tv_one_msg_list_comment.setText("");
                    }   
                    String  dpcontent = (String)oneJournalMap.get("pjnr");
                    if (dpcontent!=null && !"".equals(dpcontent)) {
                        tv_one_msg_list_comment_content.setText(dpcontent);
                    } else {
                        tv_one_msg_list_comment_content.setText("暂无点评");
                        
                    }
                    
                }else if("atten".equals(app)){
                    msg_map.setVisibility(View.VISIBLE);
                    accessory.setVisibility(View.GONE);
                    
                    //消息-签到-展示地址图
                    final String  picUrl=(String)oneMsgMap.get("picUrl");
                    // The picture is loaded only when picUrl is neither null nor the literal text
                    // "null".
                    if(!"null".equals(picUrl)&&picUrl!=null){
                        msg_img_notload.setTag(position);
                        msg_img_notload.setVisibility(View.VISIBLE);  
                        int lastSlash=picUrl.lastIndexOf("/");
                        int lastDot=picUrl.lastIndexOf(".");
                        String suffix=picUrl.substring(lastDot);
                        String fileName=picUrl.substring(lastSlash+1, lastDot)+suffix;
                        final String cachePath = context.getFilesDir() + "/"
                                + fileName;
                        ImageLoader imageLoader = new ImageLoader(getActivity().getApplication());
                        imageLoader.setThumbnail(false);
                        imageLoader.loadImage(picUrl,msg_img_notload);
                        // A tap opens the image list activity with this single picture and paging
                        // turned off.
                        msg_img_notload.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String path = picUrl;
                                List pics = new ArrayList<String>();
                                pics.add(path);
                                Intent intent = new Intent(context,
                                        ImageListActivity.class);
                                intent.putExtra("pics", (Serializable) pics);
                                intent.putExtra("isPage", false);
                                startActivity(intent);
                            }
                        });
                        
                        
                        
                    }
                }else if ("birth".equals(app)){
                    accessory.setVisibility(View.GONE);
                }
            }
           
            try {
                // msgdate is parsed with dateFormat1 and shown with dateFormat2; on a parse
                // failure the time text is not set.
                Date createDate=dateFormat1.parse((String)oneMsgMap.get("msgdate"));
                msgcreatetime.setText(dateFormat2.format(createDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(oneMsgMap.get("photo")!=null){
                ImageLoader imageLoader = new ImageLoader(getActivity().getApplication());
                imageLoader.setThumbnail(false);
                imageLoader.loadImage(oneMsgMap.get("photo").toString(),msgImage);
           } else{
               msgImage.setImageResource(R.drawable.iconfont_touxiang);
            }
            // The share count shown is the size of the "item" list, or 0 when there is none.
            if(oneMsgMap.get("item")!=null){
                List appshare= (List)oneMsgMap.get("item");
                msg_reply_share_count.setText(appshare.size()+"");
            }
            else{
                msg_reply_share_count.setText("0");
            }
            msgtype.setText("["+(String)oneMsgMap.get("typeName")+"]");
            msguserName.setText((String) oneMsgMap.get("name"));
           
            String  content =(String)oneMsgMap.get("content");
            // Content longer than 20 characters is cut to its first 20 plus "...", so a
            // 25-character text shows 20 characters and the ellipsis.
            if(content!=null&&content.length()>20){
                msgcontent.setText(content.substring(0, 20)+"...");
            }else{
                msgcontent.setText(content);
            }
            
          
            
            TextView approveCount = (TextView) onemsgview.findViewById(R.id.msg_approve_count);
            TextView replyCount   = (TextView) onemsgview.findViewById(R.id.msg_reply_count);
            
            //获取小数点的位置
            if(oneMsgMap.get("approveCount").toString().indexOf(".") > 0){
                int approveCountNum = Integer.parseInt(oneMsgMap.get("approveCount").toString().substring(0, oneMsgMap.get("approveCount").toString().indexOf(".")));
                if(approveCountNum < 0){
                    approveCountNum = 0;
                }
                approveCount.setText(approveCountNum+"");
            }
            else{
                approveCount.setText(oneMsgMap.get("approveCount").toString());
            }
            
            if(oneMsgMap.get("reply_count")!=null){
                // reply_count is also a Double printed as text, so it is cut at the "." and "3.0"
                // shows as 3.
                replyCount.setText(oneMsgMap.get("reply_count").toString().substring(0, oneMsgMap.get("reply_count").toString().indexOf(".")));
            }
            
            LinearLayout msg_bottom = (LinearLayout) onemsgview.findViewById(R.id.msg_bottom);
            
            LinearLayout msg_reply = (LinearLayout) msg_bottom.findViewById(R.id.msg_reply_btn);
            // The row's message id is kept as the msg_bottom tag; the send handler reads it back
            // to know which message a top-level comment belongs to.
            msg_reply.setTag(position);
            LinearLayout msg_approve_line  = (LinearLayout) msg_bottom.findViewById(R.id.msg_approve_line);
            msg_bottom.setTag(dou.intValue());
            
            final LinearLayout msg_list = (LinearLayout) onemsgview.findViewById(R.id.msg_list);
            
            List replyList = (List) oneMsgMap.get("replyList");
            
            // Reply views are removed first so a recycled row does not keep the replies of an
            // earlier message; visibility follows the row's flag.
            msg_list.removeAllViews();
            msg_list.setVisibility(replyListIsDisply.getReplyListIsDisply() ? View.VISIBLE : View.GONE);
            
            // Opens the reply bar for this message. A reply row passes itself, tagged with the
            // message id, the author name and the count; the comment button has no tag. With a tag
            // the input is prefilled with "回复@name：". The send listener set inside resolves @
            // names, decides whom the reply is for, stores it through the cache manager and adds
            // it to the message's replyList.
            OnClickListener sendMsg = new OnClickListener() {
                
                @Override
                public void onClick(final View replyView) {
                    if (!NetWorkUtils.isNetworkAvailable(context)) { 
                        Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                        return;        
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                    String sessionId = sharedPreferences.getString(
                            "JSESSIONID", "");
                    if (TextUtils.isEmpty(sessionId)) {                    
                        Intent intent = new Intent(getActivity().getBaseContext(),Welcome.class);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                    }
                    // The reply bar belongs to the activity's layout, so it is found from the
                    // first child of the content view rather than from the row.
                    View rootView = ((ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
                    final RelativeLayout msg_reply_line = (RelativeLayout) rootView.findViewById(R.id.msg_reply_line);
                    msg_reply_line.setVisibility(View.VISIBLE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    msg_reply_text = (EditText) msg_reply_line.findViewById(R.id.msg_reply_text);
                    if( replyView.getTag()!=null){//判断是否有回复人
                        
                        msg_reply_text.setText("回复@" + replyView.getTag(R.id.reply_name) +"：");
                        msg_reply_text.setSelection(msg_reply_text.getText().toString().length());
                    }
                    else{
                        msg_reply_text.setHint("");
                        msg_reply_text.setText("");
                    }
                    msg_reply_text.requestFocus();
                    // The old watcher is removed before the new one is added, so one typed "@"
                    // starts one receiver lookup.
                    msg_reply_text.removeTextChangedListener(replyWatcher);
                    msg_reply_text.addTextChangedListener(replyWatcher = new TextWatcher() {
                        
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            Log.i("", "输入文字中的状态");
                        }
                        
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                            Log.i("", "输入文本之前的状态");
                        }
                        
                        @Override
                        public void afterTextChanged(Editable s) {
                            Log.i(TAG, "输入文字后的状态");
                            
                            Log.i(TAG, "msg_reply_text.getText()=" + msg_reply_text.getText().toString().trim());
                            String replyContent = msg_reply_text.getText().toString().trim();
                            // 输入以@结尾时弹出选择接收人对话框
                            if (replyContent.length() > 0) {
                                String sorce = replyContent.substring(replyContent.length() - 1,
                                        replyContent.length());
                                if (sorce.equals("@")) {
                                    selectReceiver();
                                }
                            }
                        }
                        
                        
                    });
                    
                    Button send_msg = (Button) msg_reply_line.findViewById(R.id.send_msg);
                    // Set on every opening, so the send button always acts on the row that opened
                    // the bar most recently.
                    send_msg.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            
                            View rootView = ((ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
                            RelativeLayout msg_reply_line = (RelativeLayout) rootView.findViewById(R.id.msg_reply_line);
                            msg_reply_line.setVisibility(View.GONE);
                            
                            EditText msg_reply_text = (EditText) msg_reply_line.findViewById(R.id.msg_reply_text);
                            String replyContent = msg_reply_text.getText().toString();
                            //过滤掉emoji表情
                            if(TextUtils.isEmpty(EmojiFilter.filterEmoji(replyContent))){
                                UIHelper.ToastMessage(getActivity(), getResources().getString(R.string.nosupportemoji));
                                msg_reply_text.setText("");
                                return;
                            }
                            replyContent = EmojiFilter.filterEmoji(replyContent);
                            msg_reply_text.setText("");
                            LinearLayout msg_bottom = null;
                            String replyTags = "";
                            //-------------------------@获取回复人的id-----------------------------
                            String replyTags_at = "";
                            StringBuffer sbBuffer_replyerids = new StringBuffer();
                            // @ names are resolved only when receivers were picked and the text
                            // contains the full-width colon "：". The part before the first "：" is
                            // split on "@" and each piece must equal a node's text exactly; the
                            // matching values are joined with ",". Example "@A@B：hi" gives the
                            // pieces "", "A" and "B", and the ids of A and B.
                            if (nodes != null && nodes.size() > 0 && replyContent.contains("：")) {
                                String receverString = replyContent.split("：")[0];
                                if (!TextUtils.isEmpty(receverString)) {
                                    String[] receiverNmaes = receverString.split("@");
                                    for (int i = 0; i < receiverNmaes.length; i++) {
                                        for (Node node : nodes) {
                                            if (node.getText().equals(receiverNmaes[i])) {
                                                sbBuffer_replyerids.append(node.getValue() + ",");
                                            }

                                        }
                                    }

                                }
                            }
                            if (sbBuffer_replyerids.length()>0) {
                                replyTags_at = sbBuffer_replyerids.toString().trim();
                                // Drops the trailing comma left by the loop above.
                                replyTags_at = replyTags_at.substring(0, replyTags_at.length()-1);
                            }
                            
                            //----------------------------------------------------------
                            String msg_id;
                            // Reply-row path: the message id is the row's tag, and the reply_name
                            // tag inside it holds the author's id as a Double, which becomes the
                            // first target ahead of any @ ids.
                            if(replyView.getTag()!=null){
                                msg_id = replyView.getTag() +"";
                                TextView replyTag_view = (TextView) replyView.findViewById(R.id.reply_name);
                                if (replyTag_view != null&&replyTag_view.getTag() != null) {
                                    replyTags = ((Double)replyTag_view.getTag()).intValue()+"";
                                    if (!TextUtils.isEmpty(replyTags_at)) {
                                        replyTags = replyTags +","+ replyTags_at; 
                                    }
                                } else {
                                    if(!TextUtils.isEmpty(replyTags_at)){
                                        replyTags = replyTags_at;
                                    }
                                }
                            }else{
                                // Comment path: two parents up is the row layout, whose msg_bottom
                                // tag holds the message id.
                                RelativeLayout mainView = (RelativeLayout) replyView.getParent().getParent();
                                msg_bottom = ((LinearLayout) mainView.findViewById(R.id.msg_bottom));
                                msg_id = msg_bottom.getTag()+"";
    
                                TextView replyTag_view = (TextView) ((RelativeLayout) replyView.getParent().getParent()).findViewById(R.id.reply_name);
                                if(replyTag_view!=null && replyTag_view.getTag() != null){
                                    replyTags = ((Double)replyTag_view.getTag()).intValue()+"";
                                    if (!TextUtils.isEmpty(replyTags_at)) {
                                        replyTags = replyTags+","+replyTags_at; 
                                    }
                                } else {
                                    if(!TextUtils.isEmpty(replyTags_at)){
                                        replyTags = replyTags_at;
                                    }
                                }
                            }
                            
                            String t = dateFormat1.format(new Date());
                            
                            SharedPreferences sharedPreferences = context.getSharedPreferences("entId",Context.MODE_PRIVATE);
                            String replyUser = sharedPreferences.getString(
                                    "userName", "");
                            String userId = sharedPreferences.getString(
                                    "userId", "");
                            // With no target at all, the reply goes to the message's sender.
                            if(!TextUtils.isEmpty(replyTags)){
                                //去掉结尾的逗号
                                if (replyTags.endsWith(",")) {
                                    replyTags = replyTags.substring(0,replyTags.length()-1);
                                }
                            }else{
                                //没有回复人时回复消息发送人
                                replyTags = ((Double) oneMsgMap.get("sender"))
                                        .intValue() + "";
                            }
                            
                            
                            // Duplicate ids are removed from the targets before storing; when the
                            // cache manager reports success, the picked receivers are cleared so
                            // the next @ selection starts empty.
                            if(cacheManager.reply(msg_id,replyContent,replyUser,t,StringUtil.removerepeatedchar(replyTags))){
                                nodes.clear();
                            }
                            LinearLayout newreply = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.one_reply, null);
                            TextView reply_name = (TextView)newreply.findViewById(R.id.reply_name);
                            TextView reply_content = (TextView)newreply.findViewById(R.id.reply_content);
                            reply_name.setTag(userId);
                            reply_name.setText(replyUser);
                            reply_content.setText(replyContent);
                            // The new reply is appended in the list form the render loop reads:
                            // author id, name, content, and when a photo is found two empty fields
                            // and the photo, so the photo sits at index 5.
                            List replyList = (List) oneMsgMap.get("replyList");
                            List reply = new ArrayList();
                            reply.add(Double.parseDouble(userId));
                            reply.add(replyUser);
                            reply.add(replyContent);
                            //查询登录用户的头像并放入replyList中
                            if(!TextUtils.isEmpty(userId)){
                                // A user id saved as "12.0" is cut to "12" before parseInt.
                                if (userId.contains(".")) {
                                    userId = (String) userId.subSequence(0, userId.indexOf("."));  
                                }
                                String photo = findphoto(Integer.parseInt(userId));
                                if(!TextUtils.isEmpty(photo)){
                                    reply.add("");
                                    reply.add("");
                                    reply.add(photo);
                                }
                            }
                            replyList.add(reply);
                            Double reply_count;
                            // From a reply row the count comes from its tag, which the render loop
                            // already set to the shown count plus one; from the comment button the
                            // shown text plus one is used, e.g. "3" becomes 4.0.
                            if (replyView.getTag()!=null) {
                                reply_count = Double.parseDouble(replyView.getTag(R.id.reply_count)+"");
                                oneMsgMap.remove("reply_count");
                                oneMsgMap.put("reply_count", reply_count);
                            } else {
                                TextView msg_reply_count = (TextView) msg_bottom.findViewById(R.id.msg_reply_count);
                                reply_count = Double.parseDouble(msg_reply_count.getText()+"") + 1.0;
                                oneMsgMap.remove("reply_count");
                                oneMsgMap.put("reply_count", reply_count);
                            }
                            //隐藏软键盘
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Redrawing the list renders the new reply from replyList and the new
                            // count from reply_count.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                
            };
            // Each stored reply is a list of author id (Double), name, content and, from index 5,
            // an optional photo. Rows are tagged with the message id, the author name and the
            // shown count plus one for sendMsg; replies by the signed-in user get an empty
            // listener, so users cannot answer their own replies.
            if(replyList!=null&&replyList.size()>0){
                for(int k=0;k<replyList.size();k++){
                    List reply = (List) replyList.get(k);
                    LinearLayout newreply = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.one_reply, null);
                    newreply.setPadding(10, 10, 10, 10);
                    TextView msg_reply_count = (TextView) msg_bottom.findViewById(R.id.msg_reply_count);
                    Double reply_count = Double.parseDouble(msg_reply_count.getText()+"") + 1.0;
                    newreply.setTag(dou.intValue());
                    newreply.setTag(R.id.reply_name, reply.get(1).toString());
                    newreply.setTag(R.id.reply_count, reply_count);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("entId",Context.MODE_PRIVATE);
                    String userId = sharedPreferences.getString("userId", "");
                    // The author id is compared as integer text with the "userId" preference, e.g.
                    // 12.0 against "12".
                    if(!(((Double)reply.get(0)).intValue()+"").equals(userId)){
                        newreply.setOnClickListener(sendMsg); 
                    }else{
                        newreply.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 自己的回复不能再回复
                            }
                        });
                    }
                    TextView reply_name = (TextView)newreply.findViewById(R.id.reply_name);
                    TextView reply_content = (TextView)newreply.findViewById(R.id.reply_content);
                    ImageView  iv_one_replay_photo = (ImageView) newreply.findViewById(R.id.iv_one_replay_photo);
                    reply_name.setTag(reply.get(0));
                    reply_name.setText(reply.get(1).toString());
                    reply_content.setText(reply.get(2).toString());
                    ImageLoader imageLoader = new ImageLoader(getActivity().getApplication());
                    imageLoader.setThumbnail(false);
                    //如果图片是空的就显示一个默认的图片
                    if(reply.size()>=6){
                        if(reply.get(5)!=null){
                            Log.i(TAG, "reply.get(5).toString()="+reply.get(5).toString());
                            if (!TextUtils.isEmpty(reply.get(5).toString())) {
                                imageLoader.loadImage(reply.get(5).toString(),iv_one_replay_photo);
                            } else {
                                iv_one_replay_photo.setImageResource(R.drawable.default_photo);
                            }
                        }else{
                            iv_one_replay_photo.setImageResource(R.drawable.default_photo);
                        }
                    }
                    msg_list.addView(newreply);
                }
                
            }
            // Touching a row hides the reply bar if its input has focus and closes the keyboard;
            // returning false lets clicks continue.
            onemsgview.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    RelativeLayout msg_reply_line = (RelativeLayout)v.getRootView().findViewById(R.id.msg_reply_line);
                    EditText msg_reply_text = (EditText) msg_reply_line.findViewById(R.id.msg_reply_text);
                    if(msg_reply_text.hasFocus()){
                        msg_reply_text.clearFocus();
                        msg_reply_line.setVisibility(View.GONE);
                    } 
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
            // 切换回复列表的显示状态
            OnClickListener replyContentList  = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(replyListIsDisply.getReplyListIsDisply()){
                        replyListIsDisply.setReplyListIsDisply(false);
                    }else{
                        replyListIsDisply.setReplyListIsDisply(true);
                    }
                    notifyDataSetChanged();
                }
            };
            
            msg_reply.setOnClickListener(replyContentList); 
            
            /**
             * 评论的点击事件添加
             */
            tv_list_timeline_item_comment.setOnClickListener(sendMsg); 
            // The like request runs off the main thread and its result goes to praiseHandler with
            // the row position and the like count at this moment; the button is made unclickable
            // for the duration.
            msg_approve_line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!NetWorkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(getActivity(), "连接失败，请检查您的网络!",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferences sharedPreferences = getActivity()
                            .getSharedPreferences("cookie", Context.MODE_PRIVATE);
                    String sessionId = sharedPreferences.getString(
                            "JSESSIONID", "");
                    if (TextUtils.isEmpty(sessionId)) {
                        Intent intent = new Intent(context,Welcome.class);
                        context.startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    v.setClickable(false);
                    new Thread(new Runnable() {
                        public void run() {
                            MyPost post = new MyPost();
                            Map<String, String> params = new HashMap<String, String>();
                            Log.i(TAG, "点赞传入的msgId="+ oneMsgMap.get("msgId"));
                            params.put("msgId", ((Double) oneMsgMap.get("msgId")).intValue()+ "");
                            
                            String jsonStr = post.doPost(Constant.approveUrl,params,context);
                            Message msg = Message.obtain();
                            Log.i(TAG, "点赞传出的结果=" + jsonStr);
                            msg.what = receivePraise;
                            msg.arg1 = position;
                            if (oneMsgMap.get("approveCount") != null) {
                                msg.arg2 = ((Double) oneMsgMap.get("approveCount"))
                                        .intValue();
                            }
                            msg.obj = jsonStr;
                            praiseHandler.sendMessage(msg);
                            
                        };
                    }).start();
                   
                }
            });
            
            // isApprove may be any number type, so it is read through its text; only 1 shows the
            // filled icon, while 2 or a missing value show the empty one.
            Integer isApprove=null;
            if(oneMsgMap.get("isApprove")!=null){
                Double d=Double.parseDouble(oneMsgMap.get("isApprove").toString());
                isApprove= d.intValue();
                Log.e("TabFragment", isApprove+"");
            }
            ImageView approve_pic=(ImageView) msg_bottom.findViewById(R.id.msg_approve_pic);
            if(isApprove != null && 1 == isApprove){
                approve_pic.setImageResource(R.drawable.zan_yes);
            }else{
                approve_pic.setImageResource(R.drawable.zan_no);
            }

            return onemsgview;
        }
        
    }
    
    
    /**
     * Fetches the signed-in user's profile: offline and the final result go to sethandler,
     * timeouts and other request failures to the shared handler, and a body that cannot be read
     * ends the thread without a message.
     */
    class loadSetUp implements Runnable{
        public void run(){
            Message msg = new Message();
            Bundle bundle = new Bundle();
            if (!NetWorkUtils.isNetworkAvailable(context.getApplicationContext())) { 
                bundle.putBoolean("NetError", true);
                msg.setData(bundle);
                sethandler.sendMessage(msg);
                return;        
            }
            
            SharedPreferences sharedPreferences = context.getSharedPreferences("cookie",Context.MODE_PRIVATE);
            String sessionId = sharedPreferences.getString("JSESSIONID", ""); 
            HttpClient httpClient = new DefaultHttpClient(); 
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,5000); 
            
            HttpResponse response;
            try{
                List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
                HttpPost httppost = new HttpPost("https://app-server.example/saas/moble/getloginUserInfo.action");
                httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                httppost.setEntity(new UrlEncodedFormEntity(params1,"utf-8"));
                response = httpClient.execute(httppost);
            }catch (ConnectTimeoutException e) { 
                Message mmessage = new Message();
                Bundle data = new Bundle();
                data.putBoolean("timeout", true);
                mmessage.setData(data);
                handler.sendMessage(mmessage);
                return;        
            }catch(Exception e){
                Message mmessage = new Message();
                Bundle data = new Bundle();
                data.putBoolean("otherException", true);
                mmessage.setData(data);
                handler.sendMessage(mmessage);
                return;        
            }
            if (response.getStatusLine().getStatusCode() == 200) { 
                String jsonStr = null;
                try {
                    jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
                    Log.i(TAG, "个人资料接口返回的数据："+jsonStr);
                } catch (Exception e){
                    Log.e("saas", e.getMessage());
                    return;
                }
                Gson gson = new Gson();
                Map map = null;
                boolean result = false;
                try {
                    map = (Map)gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>(){}.getType());
                    result = (Boolean)map.get("result");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // A successful reply stores its "object" in userInfo before sethandler shows it.
                if(result){
                    userInfo = (Map) map.get("object");
                    bundle.putBoolean("result", true);
                }
                else{
                    bundle.putBoolean("result", false);
                }                   
            }
            else{
                bundle.putBoolean("result", false);
            }
            
            msg.setData(bundle);
            sethandler.sendMessage(msg);
            
        }
    }
    
    /**
     * Refresh button of the contacts tab: after the network and session checks it refuses while a
     * reload runs, otherwise shows the loading dialog, sets refreshFlag and starts loadContacts on
     * a new thread.
     */
    class refreshData implements OnClickListener{
        @Override
        public void onClick(View v) {
            if (!NetWorkUtils.isNetworkAvailable(context)) { 
                Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                return;        
            }
            
            //检查用户是否登陆过，没有的话都跳转拦截Welcome
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
            String sessionId = sharedPreferences.getString(
                    "JSESSIONID", "");
            if (TextUtils.isEmpty(sessionId)) {
                Intent intent = new Intent(context, Welcome.class);
                context.startActivity(intent);
                getActivity().finish();
            }
            else if (refreshFlag) {
                CommUtils.showToast("数据正在加载...");
            }
            else {
                mLoading.show();
                refreshFlag = true;
                new Thread(new loadContacts()).start();
            }
        }
    }
    
    /**
     * Asks before logging out; "是" clears the saved login name and password in the login
     * preferences and opens the login screen.
     */
    public void showExitDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("您确定要注销登录吗？");
        builder.setNegativeButton("否",new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        
        builder.setPositiveButton("是",new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                Intent intent = new Intent(context,Login.class);
                
                SharedPreferences sharedPreferences = context.getSharedPreferences("entId",Context.MODE_PRIVATE);
                
                SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);  
                // Each put is committed on its own editor, so the two keys are written one after
                // the other.
                share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
                share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
                
                startActivity(intent);
            }
        });
        builder.create().show();
        
    }
    
    
    /**
     * Wires the setup rows: logout deletes the cached user info and opens the exit dialog; the
     * password and profile rows need a network and a session before they open their editors.
     */
    private void initEvent(){
        loginout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cacheManager.deleteUserInfo();
                showExitDialog();
            }
        });
        
        mima.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!NetWorkUtils.isNetworkAvailable(context)) { 
                    Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                    return;        
                }
                
                //检查用户是否登陆过，没有的话都跳转拦截Welcome
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                String sessionId = sharedPreferences.getString(
                        "JSESSIONID", "");
                if (TextUtils.isEmpty(sessionId)) {
                    Intent intent = new Intent(context, Welcome.class);
                        context.startActivity(intent);
                        getActivity().finish();
                }
                else {
                    Intent intent = new Intent(context, UpdatePwdActivity.class);
                    startActivity(intent);
                }
            }
            
        });
        upuser.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!NetWorkUtils.isNetworkAvailable(context)) { 
                    Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                    return;        
                }
                
                //检查用户是否登陆过，没有的话都跳转拦截Welcome
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                String sessionId = sharedPreferences.getString(
                        "JSESSIONID", "");
                if (TextUtils.isEmpty(sessionId)) {
                    Intent intent = new Intent(context, Welcome.class);
                        context.startActivity(intent);
                        getActivity().finish();
                }
                else {
                    Intent intent = new Intent(context, UpdateUserActivity.class);
                    startActivity(intent);
                }
            }
        });
        

    }
    
    /**
     * Binds the setup views from setupView; it must run before initEvent and sethandler use them.
     */
    private void initView(){
        username = (TextView) setupView.findViewById(R.id.username);
        account = (TextView) setupView.findViewById(R.id.account);
        mima = (LinearLayout) setupView.findViewById(R.id.mima);
        loginout = (LinearLayout) setupView.findViewById(R.id.loginout);
        userimage = (RoundImageView) setupView.findViewById(R.id.userimage);
        upuser = (LinearLayout) setupView.findViewById(R.id.upuser);
    }
    
    /**
     * Adds five quick actions to the title popup, all with the same dot icon.
     */
    private void initTitleList(){
        titlePopup.addAction(new ActionItem(context, "签到", R.drawable.slide_dot_current));
        titlePopup.addAction(new ActionItem(context, "发申请", R.drawable.slide_dot_current));
        titlePopup.addAction(new ActionItem(context, "发日志", R.drawable.slide_dot_current));
        titlePopup.addAction(new ActionItem(context, "申报故障", R.drawable.slide_dot_current));
        titlePopup.addAction(new ActionItem(context, "分享", R.drawable.slide_dot_current));
    }
   
    /**
     * Installed app ids of the company, split from "appids"; null until GetCompanyAcessTask
     * succeeds, and isInstall answers false while it is null.
     */
    private String[] companyAccess;
    
    /**
     * Offline, the profile comes from the cached user info, with the default avatar when filePath
     * is empty, the text "null" or an "ico" file; with a fresh result it shows the name and
     * account, caches them and loads the photo.
     */
    private Handler sethandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            if(bundle.getBoolean("NetError")){
                List userList = cacheManager.getUserInfo();
                if (userList!=null&&userList.size()>0) {
                    Map m = (Map) userList.get(0);
                    username.setText((String) m.get("username"));
                    account.setText((String) m.get("account"));
                    Log.i(TAG, "后缀名"+m.get("filePath").toString());
                    if (m.get("filePath") == null
                            || "".equals(m.get("filePath"))
                            || "null".equals(m.get("filePath"))
                            || FileUtils.getFileFormat(
                                    String.valueOf(m.get("filePath"))).equals(
                                    "ico")) {
                        userimage.setBackgroundResource(R.drawable.user1);
                    }
                    else{
                        String filePath = (String) m.get("filePath");
                        ImageLoader imageLoader = new ImageLoader(getActivity().getApplication());
                        imageLoader.loadImage(filePath, userimage);
                    }
                }
                else{
                    userimage.setBackgroundResource(R.drawable.user1);
                }
            }
            
            if(bundle.getBoolean("result")){
                username.setText((String) userInfo.get("name"));
                account.setText((String) userInfo.get("account"));
                
                String filePath = (String)userInfo.get("photo");
                
                cacheManager.saveUserInfo((String) userInfo.get("name"),(String)userInfo.get("account"),(String)userInfo.get("photo"));
                
                if (filePath == null || "".equals(filePath)) {
                    userimage.setBackgroundResource(R.drawable.user1);
                } 
                else{
                    ImageLoader imageLoader = new ImageLoader(getActivity().getApplication());
                    imageLoader.loadImage(filePath, userimage);
                }
            }
        }
    };
    
    /**
     * Posts to the workbench endpoint with no parameters; the handler reads only obj, so the what
     * value plays no part.
     */
    class getWorkBench implements Runnable{

        @Override
        public void run() {
            String url = "https://app-server.example/saas/moble/showWorkBench.action";
            MyPost post = new MyPost();
            Map<String, String> params = new HashMap<String, String>();
            String jsonStr = post.doPost(url, params, getActivity());
            Log.i(TAG, "获取的工作台数据 = "+jsonStr);
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = jsonStr;
            getWorkBenchHandler.sendMessage(msg);
        }
    }
    
    /**
     * 获取工作台数据的Handler
     */
    private Handler getWorkBenchHandler = new Handler(){
        // Shows only applyCount; the journal and share counts are read and logged. A null reply
        // changes nothing.
        public void handleMessage(Message msg) {
            String jsonStr = (String) msg.obj;
            if(jsonStr != null){
                Gson gson = new Gson();
                Map<String,Object> data = gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>(){}.getType());
                Log.i(TAG, "data数据=" + data);
                if((Boolean)data.get("result")){
                    Map<String,Object> map = (Map<String,Object>) data.get("object");
                    Log.i(TAG, "object数据=" + map);
                    int applyCount = ((Double)map.get("applyCount")).intValue();
                    int rzCount = ((Double)map.get("rzCount")).intValue();
                    int shareCount = ((Double)map.get("shareCount")).intValue();
                    Log.i(TAG, "数据=" + applyCount + "--" +rzCount + "---" + shareCount);
                    // The receiver runs in every tab, but the count view exists only in the
                    // workbench tab, hence the null check.
                    if(workBenchApproveCount != null){
                        workBenchApproveCount.setText(applyCount + "");
                    }
                }
            }
        };
    };
    
    /**
     * Linear search over companyAccess; e.g. with ["2","6","8"], "6" gives true and "10" false.
     */
    private boolean isInstall(String appid) {
        if (companyAccess != null) {
            for (int i = 0; companyAccess != null && i < companyAccess.length; i++) {
                if (appid.equals(companyAccess[i])) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Fetches the company's installed apps; network errors show the exception's toast, a false
     * result shows the server message, and success fills companyAccess.
     */
    class GetCompanyAcessTask extends AsyncTask<Void, Void, GetCompanyAccess> {
        AppException e;

        @Override
        protected GetCompanyAccess doInBackground(Void... params) {
            GetCompanyAccess bean = null;
            try {
                if (gson == null) {
                    gson = new Gson();
                }
                String data = AppContext.getInstance().netServer(null,
                        "https://app-server.example/saas/moble/getEntApps.action");

                bean = gson.fromJson(data, GetCompanyAccess.class);
            } catch (AppException e) {
                Log.i(Tag, "e=" + e.toString());
                this.e = e;
                e.printStackTrace();
                AppException.network(e);
            }
            return bean;
        }

        @Override
        protected void onPostExecute(GetCompanyAccess result) {
            super.onPostExecute(result);
            if (result == null) {
                // 网络异常
                if (e != null) {
                    e.makeToast(getActivity());
                }
                return;
            }
            if (!result.getResult()) {
                // 业务逻辑异常
                UIHelper.ToastMessage(getActivity(), result.getMsg());
                return;
            }
            String appids = result.getAppids();
            // The ids are comma-separated, so "2,6,8" becomes ["2","6","8"].
            companyAccess = appids.split(",");
        }
    }
    
    /**
     * Receives the app id from the launcher buttons in arg1; after the network and session checks
     * it starts the access task with from 1, except app 1, which only shows a toast.
     */
    private Handler handler_into = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!NetWorkUtils.isNetworkAvailable(getActivity().getBaseContext())) { 
                Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                return;        
            }
            
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
            String sessionId = sharedPreferences.getString(
                    "JSESSIONID", "");
            if (TextUtils.isEmpty(sessionId)) {
                Intent intent = new Intent(
                        getActivity().getBaseContext(),
                        Welcome.class);
                    startActivity(intent);
                    getActivity().finish();
                    return;        
            }
            
            int appid;
            appid = msg.arg1;
         
            // 审批
            if (2 == appid) {
                showProgressDialog(getActivity(), R.string.isloading);
                new GetCompanyAndUserAccessTask("2",1, null,null)
                .execute();
            }
            // 系统管理
            else if (1 == appid) {
                CommUtils.showToast("系统管理应用还在开发中！");
            }// 日志
            else if (8 == appid) {
                showProgressDialog(getActivity(), R.string.isloading);
                new GetCompanyAndUserAccessTask("8",1 ,null,null).execute();
            }// 维修
            else if (6 == appid) {
                showProgressDialog(getActivity(), R.string.isloading);
                new GetCompanyAndUserAccessTask("6",1 ,null,null).execute();
            }
            //分享 
            else if(10 == appid){
                showProgressDialog(getActivity(), R.string.isloading);
                new GetCompanyAndUserAccessTask("10",1 ,null,null).execute();
            }else if(11==appid){
                showProgressDialog(getActivity(), R.string.isloading);
                new GetCompanyAndUserAccessTask("11",1,null,null).execute();
            }
        };
    };
    
    /**
     * 根据CompanyAndUserAccess数据，获取相关信息，并跳转到相关的界面
     * 
     */
    class GetCompanyAndUserAccessTask extends AsyncTask<Void, Void, GetCompanyAndUserAccess> {
        AppException e;
        String appId;
        Integer from;
        Intent jumpIntent;
        String page;
        
        public GetCompanyAndUserAccessTask(String appId,Integer from,String page,Intent jumpIntent){
            this.appId= appId;
            this.from= from;
            this.jumpIntent = jumpIntent;
            this.page = page;
        }
        @Override
        protected GetCompanyAndUserAccess doInBackground(Void... params) {
            GetCompanyAndUserAccess companyAndUserAccess = null;
            try {
                if (gson == null) {
                    gson = new Gson();
                }
                String data = AppContext.getInstance().netServer(null,
                        "https://app-server.example/saas/moble/getUserAppsFunc.action");

                companyAndUserAccess = gson.fromJson(data, GetCompanyAndUserAccess.class);
            } catch (AppException e) {
                this.e = e;
                e.printStackTrace();
                AppException.network(e);
            }
            return companyAndUserAccess;
        }

        @Override
        protected void onPostExecute(GetCompanyAndUserAccess result) {
            super.onPostExecute(result);
            // The dialog opened by the caller is closed before any outcome is shown, on success
            // and failure alike.
            closeProgressDialog();
            if (result == null) {
                // 网络异常
                if (e != null) {
                    e.makeToast(getActivity());
                }
                return;
            }
            if (!result.getResult()) {
                // 业务逻辑异常
                UIHelper.ToastMessage(getActivity(), result.getMsg());
                return;
            }
            appAnduserAccess(result);
        }

        /*获取应用和用户对应的权限,并跳转到相应的界面*/
        private void appAnduserAccess(GetCompanyAndUserAccess result) {
            // Apps 2, 6, 8 and 10 share one install-and-permission check; 11 (attendance) has its
            // own rules; any other id does nothing.
            switch(Integer.parseInt(appId)){
            case 2: //审批应用
                judgeAccess(result);
                break;
            case 6: //维修应用
                judgeAccess(result);
                break;
            case 8: //日志应用
                judgeAccess(result);
                break;
            case 10://分享
                judgeAccess(result);
                break;
            case 11://考勤
                signInAccess(result);
                break;
            }
            
        }
        
        /*对应用的安装和使用权限进行判断跳转*/
        private void judgeAccess(GetCompanyAndUserAccess result) {
            //判断企业中有没有安装当前的应用
            if (result.getGetCompanyAndUserAccessData().getEntAppIdlist() != null) {
                if (!"noexist".equals(result.getGetCompanyAndUserAccessData().getNoexist())) {
                    boolean isInstall = false;
                    for (int i = 0; i < result.getGetCompanyAndUserAccessData().getEntAppIdlist().size(); i++) {
                        if (appId.equals(((EntAppId) result.getGetCompanyAndUserAccessData().getEntAppIdlist().get(i)).getAppId())) {
                            isInstall = true;
                            break;
                        }
                    }
                    if (!isInstall) {
                        havanoInstall();
                        return;
                    }
                }else{
                    havanoInstall();
                    return;
                }
            }else{
                havanoInstall();
                return;
            }
            //-----------------判断当前用于是否有当前应用的权限------------------------------------------
            if (!TextUtils.isEmpty(result.getGetCompanyAndUserAccessData().getNoexist())) {
                if (!"noexist".equals(result.getGetCompanyAndUserAccessData().getNoexist())) {
                    boolean isCanuse = false;
                    String[] canUse = result.getGetCompanyAndUserAccessData().getNoexist().split(",");
                    for (int i = 0; canUse != null && i < canUse.length; i++) {
                        if (appId.equals(canUse[i])) {
                            isCanuse = true;
                            break;
                        }
                    }
                    if (!isCanuse) {
                        havanoAccess();
                        return;
                    }
                    appJump();
                } else {
                    havanoAccess();
                }
            } else {
                havanoAccess();
            }
        }
        
        /* 应用跳转 */
        private void appJump() {
            // Picks the target by app and then by from; combinations without a case start nothing,
            // and intoAnim runs after the switch in every case.
            Intent applyintent = new Intent();
            Intent repairintent = new Intent();
            Intent journalintent = new Intent();
            Intent shareintent = new Intent();
            switch(Integer.parseInt(appId)){
            case 2: //审批应用
                switch (from) {
                case 1:
                    applyintent.setClass(getActivity(), MyWorkActivity.class);
                    applyintent.putExtra("pageFlag","myapprove");
                    startActivity(applyintent);
                    break;
                case 2:
                    if("apply".equals(page)){
                        applyintent.setClass(getActivity(), MyWorkActivity.class);
                        applyintent.putExtra("pageFlag","apply");
                        startActivity(applyintent);
                        
                    }else if("applyed".equals(page)){
                        applyintent.setClass(getActivity(), MyWorkActivity.class);
                        applyintent.putExtra("pageFlag","applyed");
                        startActivity(applyintent);
                    }
                    break;
                case 3:
                    applyintent.setClass(getActivity(), ApplyNewEditActivity.class);
                    startActivity(applyintent);
                    break;
                case 4:
                    if(jumpIntent!=null){
                        startActivity(jumpIntent);
                    }
                    break;
                }
                break;
            case 6: //维修应用
                switch (from) {
                case 1:
                    repairintent.setClass(getActivity(),RepairMain.class);
                    startActivity(repairintent);
                    break;
                case 3:
                    repairintent.setClass(getActivity(), MyProblemActivity.class);
                    startActivity(repairintent);
                    break;
                case 4:
                    if(jumpIntent!=null){
                        startActivity(jumpIntent);
                    }
                    break;
                }
                break;
            case 8: //日志应用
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
                    if(jumpIntent!=null){
                        startActivity(jumpIntent);
                    }
                    break;
                }
                break;
            case 10://分享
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
                    if(jumpIntent!=null){
                        startActivity(jumpIntent);
                    }
                    break;
                }
                break;
            }
            intoAnim();
        }
        
        /**
         * "havekq" opens sign-in or, from the workbench, statistics, or jumpIntent for from 4;
         * "havenobanci" opens statistics from the workbench and otherwise sign-in with the
         * no-shift message; "havenokq" shows "not installed"; any other value does nothing.
         */
        private void signInAccess(GetCompanyAndUserAccess result) {
            Intent intent =new Intent();
            if ("havekq".equals(result.getGetCompanyAndUserAccessData().getHavekq())) {
                switch (from) {
                case 1:
                    intent.setClass(getActivity(), SignInActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(getActivity(), AttendanceStatisticActivity.class);
                    intent.putExtra("from", "workbench");
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(getActivity(), SignInActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    if(jumpIntent!=null){
                        startActivity(jumpIntent);
                    }
                    break;
                }
                intoAnim();
            }else if("havenobanci".equals(result.getGetCompanyAndUserAccessData().getHavekq())){
                if(from==2){
                    intent.setClass(getActivity(), AttendanceStatisticActivity.class);
                    intent.putExtra("from", "workbench");
                    startActivity(intent);
                }else{
                    intent.setClass(getActivity(), SignInActivity.class);
                    intent.putExtra("msg",getActivity().getString(R.string.havenobanci));
                    startActivity(intent);
                }
            }else if("havenokq".equals(result.getGetCompanyAndUserAccessData().getHavekq())){
                havanoInstall();
            }
        }
        
        /*没有安装相应的应用*/
        private void havanoInstall() {
            Intent noinstallintent = new Intent(getActivity(),AccessResultActivity.class);
            noinstallintent.putExtra("appid", Integer.parseInt(appId));
            noinstallintent.putExtra("code",getActivity().getString(R.string.havenoinstall));
            startActivity(noinstallintent);
            intoAnim();
        }
        
        /*没有相应的权限*/
        private void havanoAccess() {
            Intent noinstallintent = new Intent(getActivity(),AccessResultActivity.class);
            noinstallintent.putExtra("appid", Integer.parseInt(appId));
            noinstallintent.putExtra("code",getActivity().getString(R.string.havenoaccess));
            startActivity(noinstallintent);
            intoAnim();
        }
    }
    
    @Override
    public void onClick(View v) {
        Message msg;
        switch (v.getId()) {
        case R.id.app_approve:
            msg = handler_into.obtainMessage();
            msg.arg1 = 2;
            handler_into.sendMessage(msg);
            break;
        case R.id.journal:
            msg = handler_into.obtainMessage();
            msg.arg1 = 8;
            handler_into.sendMessage(msg);
            break;
        case R.id.kq:
            msg = handler_into.obtainMessage();
            msg.arg1 = 11;
            handler_into.sendMessage(msg);
            break;
        case R.id.share:
            msg = handler_into.obtainMessage();
            msg.arg1 = 10;
            handler_into.sendMessage(msg);
            break;
        case R.id.repair:
            msg = handler_into.obtainMessage();
            msg.arg1 = 6;
            handler_into.sendMessage(msg);
            break;
        case R.id.checkwork:
            // 外勤签到
            if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(getActivity().getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("JSESSIONID", ""))) {
                startActivity(new Intent(getActivity(), Welcome.class));
                getActivity().finish();
            } else {
                startActivity(new Intent(getActivity(), CheckWorkActivity.class));
                intoAnim();
            }
            break;
        }
    }
    
    /**
     * Checks one app's permission for the user; code "d" allows entry and routes by appid and
     * flag, "b" and "c" show the no-permission text, and "a" or any other code shows the
     * fetch-failure text.
     */
    class GetUserAcessTask extends
            AsyncTask<GetUserAccessSend, Void, GetUserAccess> {

        private Integer appid;
        AppException e;
        Integer flag;
        Intent userIntentintent;

        public GetUserAcessTask(Integer flag, Integer appid,Intent intent) {
            this.appid = appid;
            this.flag = flag;
            this.userIntentintent=intent;
        }

        @Override
        protected GetUserAccess doInBackground(GetUserAccessSend... params) {
            GetUserAccess userAccess = null;
            try {
                if (gson == null) {
                    gson = new Gson();
                }
                String data = AppContext.getInstance().netServer(params[0],
                        "https://app-server.example/saas/moble/getUserAppFunc.action");
                userAccess = gson.fromJson(data, GetUserAccess.class);
            } catch (AppException e) {
                this.e = e;
                e.printStackTrace();
                AppException.network(e);
            }
            return userAccess;
        }

        @Override
        protected void onPostExecute(GetUserAccess result) {
            super.onPostExecute(result);
            if (result == null) {
                // 网络异常
                if (e != null) {
                    e.makeToast(context);
                }
                return;
            }
            if (!result.getResult()) {
                // 业务逻辑异常
                UIHelper.ToastMessage(getActivity(), result.getMsg());
                return;
            }
            if ("d".equals(result.getUserAccess().getCode())) {
                switch (appid) {
                case 2:
                    if(flag == 1 ){
                        Intent applyintent = new Intent();
                        applyintent.setClass(getActivity(), MyWorkActivity.class);
                        applyintent.putExtra("pageFlag","myapprove");
                        startActivity(applyintent);
                        intoAnim();
                    }else if(flag == 2 ){
                        Intent intent = new Intent(context, MyWorkActivity.class);
                        intent.putExtra("pageFlag","apply");
                        startActivity(intent);
                        intoAnim();
                    }else if(flag == 3){
                        if(userIntentintent!=null){
                            startActivity(userIntentintent);
                            intoAnim();
                        }
                    }else if(flag==4){
                        Intent intent = new Intent(context, MyWorkActivity.class);
                        intent.putExtra("pageFlag","applyed");
                        startActivity(intent);
                        intoAnim();
                    }

                    break;
                case 6:
                    // 获取到了权限，并且是有权限的
                    if (flag == 1) {
                        // 进入维修应用
                        Intent repairintent = new Intent();
                        repairintent.setClass(getActivity(), RepairMain.class);
                        startActivity(repairintent);
                        intoAnim();
                    } else if (flag == 2) {
                    } else if (flag == 3) {
                        if (userIntentintent != null) {
                            startActivity(userIntentintent);
                            intoAnim();
                        }
                    }
                    break;
                case 8:
                    // 获取到了权限，并且是有权限的
                    // 权限正常,跳转到相应的模块
                    if (flag == 1) {
                        // 进入日志应用
                        Intent journalintent = new Intent();
                        journalintent.setClass(getActivity(),
                                JournalListActivity.class);
                        startActivity(journalintent);
                        intoAnim();
                    } else if (flag == 2) {
                    } else if (flag == 3) {
                        if (userIntentintent != null) {
                            startActivity(userIntentintent);
                            intoAnim();
                        }
                    }
                    break;
                case 10:
                    if (flag == 1) {
                        // 进入分享应用
                        Intent shareintent = new Intent(getActivity(),
                                ShareActivity.class);
                        startActivity(shareintent);
                        intoAnim();
                    } else if (flag == 2) {
                    } else if (flag == 3) {
                        if (userIntentintent != null) {
                            startActivity(userIntentintent);
                            intoAnim();
                        }
                    }

                    break;
                }
            } else if ("a".equals(result.getUserAccess().getCode())) {
                String resultCode = "获取权限失败！";
                Intent intent = new Intent(getActivity(), AccessResultActivity.class);
                intent.putExtra("appid", appid);
                intent.putExtra("code", resultCode);
                startActivity(intent);
                intoAnim();
            } else if ("b".equals(result.getUserAccess().getCode())) {
                String resultCode = "无权限，如要使用，请联系管理员！";
                Intent intent = new Intent(getActivity(), AccessResultActivity.class);
                intent.putExtra("appid", appid);
                intent.putExtra("code", resultCode);
                startActivity(intent);
                intoAnim();
            } else if ("c".equals(result.getUserAccess().getCode())) {
                String resultCode = "无权限，如要使用，请联系管理员！";
                Intent intent = new Intent(getActivity(), AccessResultActivity.class);
                intent.putExtra("appid", appid);
                intent.putExtra("code", resultCode);
                startActivity(intent);
                intoAnim();
            } else {
                String resultCode = "获取权限失败！";
                Intent intent = new Intent(getActivity(), AccessResultActivity.class);
                intent.putExtra("appid", appid);
                intent.putExtra("code", resultCode);
                startActivity(intent);
                intoAnim();
            }
        }
    }
    
    /**
     * Keys of the login preferences that showExitDialog clears.
     */
    private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
    private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
    private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
    
    /*
     * 广播接收器,获取工作台数据
     */
    public BroadcastReceiver receiver = new BroadcastReceiver(){
        
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(new getWorkBench()).start();
            
        }
    };

    /**
     * Fetches the organization and user tree for the @ receiver dialog: request failures go to the
     * shared handler, the parsed tree is stored in httpNode, and the outcome goes to spHandler.
     */
    public void selectReceiver() {

        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                Message msg = new Message();
                Bundle bundle = new Bundle();
                
                     SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
                     String sessionId = sharedPreferences.getString("JSESSIONID",""); 
                     
                     HttpClient httpClient = new DefaultHttpClient(); 
                     httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,5000); 
                     HttpResponse response;
                     try {
                         HttpPost httppost = new HttpPost("https://app-server.example/saas/moble/showOrgUser.action");
                         httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                         response = httpClient.execute(httppost);
                     } catch (ConnectTimeoutException e1) {
                         e1.printStackTrace();  
                         bundle.putBoolean("timeout", true);
                         msg.setData(bundle);
                         handler.sendMessage(msg);
                         return;        
                     } catch(Exception e){
                         e.printStackTrace();
                         bundle.putBoolean("otherException", true);
                         msg.setData(bundle);
                         handler.sendMessage(msg);
                         return;        
                     }
                     
                     Message message = new Message();
                     Bundle data = new Bundle();
                     if (response.getStatusLine().getStatusCode() == 200) { 
                         String jsonStr = null;
                         try {
                             jsonStr = EntityUtils.toString(response.getEntity(),"utf-8");
                         } catch (Exception e){
                             Log.e("saas", String.valueOf(e.getMessage()));
                             httpClient.getConnectionManager().shutdown();
                             data.putBoolean("result", false);
                             message.setData(data);
                             spHandler.sendMessage(message);
                             return;
                         }
                                   
                         Gson gson = new Gson();
                         try {
                             httpNode = gson.fromJson(jsonStr,
                                     new TypeToken<HttpNode>() {
                                     }.getType());
                             // "result" becomes true only after a successful parse; a parse
                             // failure leaves it unset, which spHandler reads as false.
                             data.putBoolean("result", true);
                         }
                         catch (Exception e) {
                             e.printStackTrace();
                         }
                         
                     }
                     else{
                         data.putBoolean("result", false);
                     }
                     httpClient.getConnectionManager().shutdown();
                     message.setData(data);
                     spHandler.sendMessage(message);
                 }
        }).start();
    }
    
    private Handler spHandler = new Handler(){
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Shows the receiver dialog only when the tree loaded and no dialog is already on
            // screen, passing the shared nodes list and the reply input.
            if(!data.getBoolean("result") || httpNode == null){
                CommUtils.showToast("获取数据出错！");
                return;
            }
            TreeControl tc = new TreeControl();
            Node node1 = tc.getTree(httpNode,null);
            if (selectReceiversDialog == null || !selectReceiversDialog.isShowing()) {
                selectReceiversDialog = new SelectReceiversDialog(
                        getActivity(), R.style.MyDialog, node1, "@范围",nodes,msg_reply_text);
                selectReceiversDialog.show();
            }
        }
    };
    HttpNode httpNode =null;
    
    /**
     * Reads filePath from every row of user_info and keeps the last one; an empty value gives
     * null, otherwise the trimmed path.
     */
    private String findphoto(Integer userId){
        String photo="";
        DBManager dm = DBManager.getInstance(getActivity().getApplicationContext());
        dm.open();
        try {
            Cursor cursor = dm.findAll("user_info",
                    new String[] {"filePath"});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                photo=cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            dm.close();
        }
        //如果图片是空的的话就返回null
        if(TextUtils.isEmpty(photo)){
            photo=null;
        }else{
            photo=photo.trim();
        }
        return photo;
    }
    
    /**
     * Paging state of the timeline: lock is set to 0 when a load finishes, pageIndex is the page
     * the next request asks for.
     */
    private String flag = "";
    private int lock = 0;
    private int pageIndex = 1;
    private int totalPage = 0;
    int dataCount;
    /**
     * Receivers picked in the @ dialog; the send handler matches @ names against their texts and
     * clears the list after a stored reply.
     */
    List<Node> nodes = new ArrayList();
    
    /**
     * Unregisters the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
    
    /**
     * Per-message read and reply-visibility flags, one entry for each entry of msgList at the same
     * position.
     */
    ArrayList<ReplyListIsDisply> replyListIsDisplyList = new ArrayList<ReplyListIsDisply>();
    SelectReceiversDialog selectReceiversDialog;
    /**
     * dateFormat1 is the server timestamp pattern, dateFormat2 the display pattern, dateFormat3
     * the stored birth date.
     */
    final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    final SimpleDateFormat dateFormat3 = new SimpleDateFormat(
            "yyyy-MM-dd");
    private ArrayList<Integer> approveIsloading;
    
    /**
     * 根据申请Id找到存储的本地文件的路径
     */
    private String findFilePathByApplyId(Integer applyId) {
        String path = null;
        DBManager dm = DBManager.getInstance(getActivity()
                .getApplicationContext());
        dm.open();
        try {
            Cursor cursor = dm.findById("applyfilelist", "applyId", applyId,
                    new String[] { "filepath" });
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                path = cursor.getString(0);
                cursor.moveToNext();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            dm.close();
        }
    }
    
    /**
     * Records a downloaded file's path for its apply id and returns the row id, or -1 on failure.
     */
    private long insertFilePath(Integer applyId, String filePath) {
        DBManager dm = DBManager.getInstance(getActivity()
                .getApplicationContext());
        dm.open();
        ContentValues values = new ContentValues();
        values.put("applyId", applyId);
        values.put("filepath", filePath);
        long id = -1;
        try {
            id = dm.insert("applyfilelist", null, values);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return id;
        } finally {
            dm.close();
        }
    }
    
    /**
     * Asks before downloading; confirming starts DownloadFileTask with the server-relative path,
     * canceling removes the in-progress mark so the attachment can be tapped again.
     */
    private void downloadfile(final Integer applyId, final String fileName,final String filePath) {
        NewCustomDialog.Builder downFileBuilder = new NewCustomDialog.Builder(
                getActivity());
        downFileBuilder.setTitle("提示");
        downFileBuilder.setMessage("是否确定下载文件?");
        downFileBuilder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "文件开始下载，请稍后",
                                Toast.LENGTH_SHORT).show();
                        new DownloadFileTask(fileName,applyId).execute(filePath);
                    }
                });
        downFileBuilder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 点击取消的时候就将文件的下载状态重置
                        if (applyId != null
                                && approveIsloading.contains(applyId)) {
                            approveIsloading.remove(applyId);
                        }
                    }
                });
        downFileBuilder.create().show();
    }
    
    /**
     * 从文件下载路径的保存列表中删除
     */
    private long deleteFilePath(Integer applyId) {

        DBManager dm = DBManager.getInstance(getActivity()
                .getApplicationContext());
        dm.open();
        long id = -1;
        try {
            id = dm.delete("applyfilelist", "applyId", applyId);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return id;
        } finally {
            dm.close();
        }
    }
    //下载文件
    class DownloadFileTask extends AsyncTask<String, Void, Integer> {
        String downLoadFileName;
        AppException e;
        Integer applyId=null;
        public DownloadFileTask(String downLoadFileName,Integer applyId) {
            this.downLoadFileName = ImageUtils.getTempFileName()+baseName(downLoadFileName);
            this.applyId=applyId;
        }

        private String baseName(String name) {
            // Keeps only the last path segment, e.g. "a/b/c.pdf" gives "c.pdf"; null stays null.
            return name == null ? null : new File(name).getName();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int flag = DoloadFile.downloadFileforapply(getActivity(),"https://app-server.example/saas/"+
                    params[0],
                    downLoadFileName, "/saas/filedownload/");
            return flag;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The mark is removed before the outcome is handled, so a failed download can be
            // retried by tapping again.
            if (applyId != null && approveIsloading.contains(applyId)) {
                approveIsloading.remove(applyId);
            }
            switch (result) {
            case 1:
                // 下载成功就将文件路径存到数据库中
                Toast.makeText(getActivity(), "文件成功下载,\n请去/saas/filedownload/文件夹下查看",
                        Toast.LENGTH_SHORT).show();
                insertFilePath(applyId, Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "saas/filedownload/"
                        + downLoadFileName);
                CallOtherOpeanFile.openFile(getActivity(),
                        new File(Environment.getExternalStorageDirectory()
                                + File.separator + "saas/filedownload/"
                                + downLoadFileName));
                break;
            case -1:
                Toast.makeText(getActivity(), "文件下载失败", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
    
}
