/*
 * Shows a paged list of journal entries fetched over HTTP, switching between three server lists
 * ("myjournal", "mydp", "mycopy") chosen by the top buttons or by the launching intent's pageFlag.
 * A pull-down, a tab press or a qualifying return from the add or detail screens calls
 * doPullRefreshing, and the refresh listener then resets paging and runs GetDataTask in "load"
 * mode. The pull-up callback raises pageIndex and runs the task in "append" mode. The task posts
 * pageIndex and pageFlag with the saved JSESSIONID cookie and parses the JSON reply with Gson into
 * maps. onPostExecute then replaces or extends journalList behind JournalListAdapter, while
 * network failures reach the UI thread through the handler as toasts.
 */
package com.pridelia.mb.attendance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.view.CommonTitleBarView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 日志
 */
public class JournalListActivity extends BaseActivity {
    /**
     * Raw list of Gson-built maps, one per journal, replaced on "load" and extended on "append";
     * the adapter and the item click listener hold the same list, so a clicked position indexes
     * the row that was drawn.
     */
    private List journalList;
    private Button myjournal, mydp, mycopy;
    /**
     * Chooses which list the server returns and is passed on to the detail screen; onCreate
     * overwrites this default with the intent extra, which may be null, and the task turns null or
     * empty back into "myjournal" before sending.
     */
    private String pageFlag = "myjournal";
    Dialog mLoading;
    private TextView nonum;
    /**
     * Server timestamps arrive in the first pattern and are shown in the second, dropping the 'T'
     * and the seconds; both formats are used only from getView.
     */
    final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String flag = "";
    private int lock = 0; // 请求锁

    /**
     * 1-based page number sent to the server, reset to 1 on every tab switch or pull-down and
     * raised before each append; totalPage receives the reply's "total" truncated to int.
     */
    private int pageIndex = 1;
    private int totalPage = 0;
    
    // ListView/Adapter
    private BaseAdapter mAdapter = null;
    
    /**
     * Request codes for startActivityForResult; onActivityResult pairs them with result codes 7
     * and 6 respectively.
     */
    public static final int WRITELOG = 6;
    public static final int CHECKDETAIL = 2;


    /**
     * Built as a field initializer on the main thread, so messages sent from GetDataTask's
     * background thread are handled on the UI thread; each Bundle carries one flag and only the
     * first true flag in the order below produces a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Every message first ends the loading dialog and both refresh indicators, so the list
            // leaves the refreshing state after a failure even when no flag is set.
            mLoading.dismiss();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();

            boolean neterror = bundle.getBoolean("NetError");
            if (neterror) {
                CommUtils.showToast("连接失败:\n1.请检查您的网络连接.\n2.请联系我们!");
                return;
            }

            boolean timeout = bundle.getBoolean("timeout");
            if (timeout) {
                CommUtils.showToast("连接超时,请稍等片刻!");
                return;
            }

            boolean otherException = bundle.getBoolean("otherException");
            if (otherException) {
                CommUtils.showToast("连接失败！");
                return;
            }
        }
    };

    /**
     * pageFlag must be read before initView, which highlights the matching tab, and the loading
     * dialog and list views must be assigned before doPullRefreshing at the end starts the first
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_main_list);
        SysApplication.getInstance().addActivity(this);

        commonTitleBarView = (CommonTitleBarView) findViewById(R.id.ctb_journal_main_list_common_title_bar);
        commonTitleBarView.setCommonTitle(0, 0, 8, 0, 8);
        commonTitleBarView.getLeftTextView().setText(R.string.rz);
        commonTitleBarView.getRightTextView().setText(R.string.xrz);
        commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);

        // 设置按钮图标样式
        Drawable drawable = getResources().getDrawable(R.drawable.iconfont_jiahao32);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the plus
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        commonTitleBarView.getRightTextView().setCompoundDrawables(drawable, null, null, null);
        commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));

        commonTitleBarView.getLeftClickableArea().setOnClickListener(backbtn);
        commonTitleBarView.getRightTextView().setOnClickListener(addNewJournal);

        // 获取状态参数，判断显示列表类型
        pageFlag = getIntent().getStringExtra("pageFlag");

        // Can be cancelled with back but not by touching outside; both the handler and
        // onPostExecute dismiss it.
        mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
        mLoading.setCancelable(true);
        mLoading.setCanceledOnTouchOutside(false);

        // initEvent attaches listeners to the buttons that initView looks up, so initView must run
        // first.
        initView();
        initEvent();
        
        
        mPullListView = (PullToRefreshListView) findViewById(R.id.journalList);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(getResources().getDrawable(R.drawable.itembg));
        mListView.setDividerHeight(15);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts again at page one, so it re-enables the more-data and
                // has-data states that an earlier empty reply may have switched off, and "load"
                // mode replaces journalList.
                hasMoreData = true;
                mPullListView.setHasData(true);

                pageIndex = 1;
                totalPage = 0;
                new GetDataTask("load").execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is raised before the request so the task asks for the next page,
                // e.g. page 1 loaded, then page 2 requested.
                pageIndex++;
                new GetDataTask("append").execute();
            }
        });

        // Requests the first page through the pull-refresh path after a 500 ms delay, the same way
        // the tabs and onActivityResult do.
        setLastUpdateTime();
        mPullListView.doPullRefreshing(true, 500);

    }

    // 物理返回键
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        backAnim();
    }

    public void initView() {
        myjournal = (Button) findViewById(R.id.myjournal);
        mydp = (Button) findViewById(R.id.mydp);
        mycopy = (Button) findViewById(R.id.mycopy);
        nonum = (TextView) findViewById(R.id.nonum);
        // A null or empty flag means the default tab, matching the task's fallback to "myjournal";
        // any other unknown value highlights no tab.
        if (pageFlag == null || "".equals(pageFlag) || "myjournal".equals(pageFlag)) {
            myjournal.setBackgroundResource(R.drawable.shape2);
        }else if (pageFlag != null && "mydp".equals(pageFlag)) { 
            mydp.setBackgroundResource(R.drawable.shape2);
        }else if (pageFlag!= null && "mycopy".equals(pageFlag)) {
            mycopy.setBackgroundResource(R.drawable.shape2);
        }
    }

    /**
     * The three tabs behave alike with their own flag: when offline they only send the
     * network-error message and keep the current tab; when online they highlight themselves
     * (shape2), reset the other two (shape1), set pageFlag, reset paging and reload.
     */
    public void initEvent() {
        // 顶部按钮事件
        myjournal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Reported through the handler rather than toasting directly, which also clears
                // the loading dialog and refresh indicators.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NetError", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    myjournal.setBackgroundResource(R.drawable.shape2);
                    mydp.setBackgroundResource(R.drawable.shape1);
                    mycopy.setBackgroundResource(R.drawable.shape1);

                    pageFlag = "myjournal";
                    pageIndex = 1;
                    totalPage = 0;

                    mPullListView.doPullRefreshing(true, 500);
                }
            }
        });
        mydp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NetError", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    mydp.setBackgroundResource(R.drawable.shape2);
                    myjournal.setBackgroundResource(R.drawable.shape1);
                    mycopy.setBackgroundResource(R.drawable.shape1);
                    pageFlag = "mydp";

                    pageIndex = 1;
                    totalPage = 0;
                    mPullListView.doPullRefreshing(true, 500);
                }
            }
        });
        mycopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NetError", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    mycopy.setBackgroundResource(R.drawable.shape2);
                    myjournal.setBackgroundResource(R.drawable.shape1);
                    mydp.setBackgroundResource(R.drawable.shape1);
                    pageFlag = "mycopy";

                    pageIndex = 1;
                    totalPage = 0;

                    mPullListView.doPullRefreshing(true, 500);
                }
            }
        });
    }

    // 返回按钮事件
    private View.OnClickListener backbtn = new View.OnClickListener() {
        // Closes the list with the same exit animation used for the back key.
        public void onClick(View v) {
            finish();
            backAnim();
        }
    };

    // 新增日志
    private View.OnClickListener addNewJournal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launched with WRITELOG so onActivityResult can reload the list after a journal is
            // saved.
            Intent intent = new Intent(JournalListActivity.this, AddJournalActivity.class);
            startActivityForResult(intent, WRITELOG);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the exit animation and returns true to mark the back key event as handled;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            backAnim();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求标识是添加日志并且状态为OK
        if (requestCode == WRITELOG && resultCode == 7) {
            // A successful add with result code 7 switches to the "myjournal" tab and reloads it.
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                pageFlag = "myjournal";
                myjournal.setBackgroundResource(R.drawable.shape2);
                mydp.setBackgroundResource(R.drawable.shape1);
                mycopy.setBackgroundResource(R.drawable.shape1);
                mPullListView.doPullRefreshing(true, 500);
            }
        }
        // 请求标识是查看日志详情并且状态为OK
        if (requestCode == CHECKDETAIL && resultCode == 6) {
            // Returning from details with result code 6 and isRefresh true selects the "mydp" tab
            // and reloads, whichever tab opened the detail screen.
            boolean isRefresh = data.getBooleanExtra("isRefresh", false);
            if (isRefresh) {
                mydp.setBackgroundResource(R.drawable.shape2);
                myjournal.setBackgroundResource(R.drawable.shape1);
                mycopy.setBackgroundResource(R.drawable.shape1);
                pageFlag = "mydp";
                mPullListView.doPullRefreshing(true, 500);
            }
        }
    }

    /**
     * One instance serves one request; flag decides how onPostExecute merges the reply: "load"
     * replaces the list, "append" adds to it, and "refresh" refills the existing list and toggles
     * the empty label. doInBackground returns null when offline or timed out, otherwise a map
     * holding "result" and, on success, "object".
     */
    private class GetDataTask extends AsyncTask {
        private String flag = "";

        public GetDataTask(String flag) {
            this.flag = flag;
        }

        protected Object doInBackground(Object... arg0) {
            Map resultMap = null;
            // 检查网络是否连接
            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("NetError", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                resultMap = new HashMap();
                // Session cookie saved under "JSESSIONID" in the "cookie" preferences; when absent
                // it is sent as an empty value.
                String sessionId = getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("JSESSIONID", "");

                HttpClient httpClient = new DefaultHttpClient();
                // 设置超时时间5秒
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
                HttpPost httppost = new HttpPost("https://api.example/saas/moble/getJournalList.action");
                httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);

                HttpResponse response;
                try {
                    List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
                    // Writes the fallback back into the field, so the detail screen later receives
                    // the same flag that was sent.
                    if (pageFlag == null || "".equals(pageFlag)) {
                        pageFlag = "myjournal";
                    }
                    params.add(new BasicNameValuePair("pageFlag", pageFlag));
                    // The body is a URL-encoded UTF-8 form, for example pageIndex=2&pageFlag=mydp.
                    httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                    response = httpClient.execute(httppost);
                } catch (ConnectTimeoutException ex) {
                    ex.printStackTrace();
                    // A connection timeout (5 seconds, set above) returns null, so onPostExecute
                    // only clears the indicators and the handler shows the timeout toast.
                    bundle.putBoolean("timeout", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other request failure returns the empty map; since it has no "result",
                    // onPostExecute also shows the load-failed toast after the handler's toast.
                    bundle.putBoolean("otherException", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    return resultMap;
                }

                // Statuses other than 200 are reported as result false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String jsonStr = "";
                    try {
                        jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultMap.put("result", false);
                        return resultMap;
                    }
                    Gson gson = new Gson();
                    Map map = null;
                    Boolean f = false;
                    try {
                        // Gson turns JSON numbers into Double and objects into maps, so the reply
                        // is expected as {"result": true, "object": {"list": [...], "total": n}};
                        // if parsing throws, f stays false and the reply counts as failed.
                        map = gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>() {
                        }.getType());
                        f = (Boolean) map.get("result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The null check covers a reply whose "result" key is missing.
                    if (f != null && f) {
                        Map re = (Map) map.get("object");
                        resultMap.put("result", true);
                        resultMap.put("object", re);
                    } else {
                        resultMap.put("result", false);
                    }
                } else {
                    resultMap.put("result", false);
                }
            }
            return resultMap;
        }

        /**
         * Runs on the UI thread; it clears lock, the loading dialog and the pull-down indicator
         * before looking at the result, and a null result (offline or timeout) leaves the list
         * untouched.
         */
        protected void onPostExecute(Object obj) {
            lock = 0;
            mLoading.dismiss();
            mPullListView.onPullDownRefreshComplete();

            // For result false, a non-200 status, an unreadable body or a request exception, the
            // else branch shows "数据加载失败".
            if (obj != null) {
                Map map = (Map) obj;
                Boolean result = (Boolean) map.get("result");
                if (result != null && result) {
                    Map m1 = (Map) map.get("object");
                    // A successful reply without "object" means no data: in append mode it marks
                    // the end of paging, otherwise it swaps in an empty list with a new adapter
                    // and tells the view it has no data.
                    if (m1 == null) {
                        // append无数据的时候
                        if ("append".equals(flag)) {
                            hasMoreData = false;
                            mPullListView.setHasMoreData(hasMoreData);
                        } else {
                            // The old list is emptied and its adapter notified before being
                            // replaced, so no stale rows stay visible.
                            if (journalList != null && journalList.size() > 0) {
                                journalList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            journalList = new ArrayList();
                            mAdapter = new JournalListAdapter(journalList);
                            mPullListView.setHasData(false);
                            mListView.setAdapter(mAdapter);

                            mPullListView.onPullDownRefreshComplete();
                            mPullListView.onPullUpRefreshComplete();
                        }
                    } else {
                        List list = (List) m1.get("list");
                        // "total" arrives as Double through Gson, e.g. 3.0 becomes totalPage 3.
                        Double d = (Double) m1.get("total");
                        totalPage = d.intValue();

                        // Append adds to the list the current adapter already holds, so
                        // notifyDataSetChanged is enough; this needs an earlier "load" to have set
                        // journalList and mAdapter.
                        if (flag.equals("append")) {
                            journalList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else if (flag.equals("refresh")) {

                            // In refresh mode an empty list shows the nonum label and returns
                            // before the indicator updates below.
                            if (journalList != null) {
                                journalList.clear();
                                journalList.addAll(list);
                            }
                            TextView tv = (TextView) findViewById(R.id.nonum);
                            if (journalList == null || journalList.size() == 0) {
                                tv.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                tv.setVisibility(View.GONE);
                            }

                            mAdapter = new JournalListAdapter(journalList);
                            mListView.setAdapter(mAdapter);
                        } else if (flag.equals("load")) {
                            
                            // Load takes the server's list object itself; an empty or missing list
                            // becomes a new empty list with has-data off and returns early,
                            // skipping the click listener and setLastUpdateTime.
                            journalList = list;
                            if (journalList == null || journalList.size() == 0) {
                                journalList = new ArrayList();
                                mAdapter = new JournalListAdapter(journalList);
                                mListView.setAdapter(mAdapter);
                                
                                mPullListView.setHasData(false);
                                
                                mPullListView.onPullDownRefreshComplete();
                                mPullListView.onPullUpRefreshComplete();
                                
                                return;
                            }
                            mAdapter = new JournalListAdapter(journalList);
                            mListView.setAdapter(mAdapter);
                            // Reads journalList at click time rather than at setup, so rows added
                            // by later appends open correctly too.
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                                    Map oneItem = (Map) journalList.get(position);
                                    if (oneItem == null) {
                                        CommUtils.showToast("获取数据失败！");
                                        return;
                                    } else {
                                        // id and state come back as Double; state is parsed
                                        // through toString so both numbers and numeric strings
                                        // work, e.g. 1.0 gives "1.0" and then 1, and both are
                                        // passed to the detail screen as strings.
                                        int rzId = ((Double) oneItem.get("id")).intValue();
                                        
                                        Double d = Double.parseDouble(oneItem.get("state").toString());
                                        int state = d.intValue();
                                        Intent intent = new Intent(JournalListActivity.this, JournalDetailActivity.class);
                                        intent.putExtra("rzId", rzId + "");

                                        // 0：未评论  1:已评论
                                        intent.putExtra("state", state + "");
                                        intent.putExtra("pageFlag", pageFlag);
                                        intent.putExtra("msgFlag", "journal");
                                        startActivityForResult(intent, CHECKDETAIL);
                                        intoAnim();
                                    }
                                }
                            });
                        }

                        // Ends both indicators and reapplies hasMoreData, which a pull-down sets
                        // true and an empty append sets false.
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        mPullListView.setHasMoreData(hasMoreData);
                        setLastUpdateTime();
                    }
                } else {
                    CommUtils.showToast("数据加载失败");
                }
            }
        }
    }

    // ContentAdapter
    class JournalListAdapter extends BaseAdapter {
        /**
         * Holds a reference to the activity's list rather than a copy of it, so rows added there
         * appear after notifyDataSetChanged; each item id is simply its position.
         */
        private List journals;

        public JournalListAdapter(List list) {
            journals = list;
        }

        public int getCount() {
            return journals.size();
        }

        public Object getItem(int arg0) {
            return journals.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            // Recycled row views are reused; a new row is inflated without a parent.
            if (paramView == null)
                paramView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.one_journal_list, null);

            // 完成日志 姓名 日期 下一天目标
            // Map keys: jrzj,mrjh,xdth,name,cjsj,state,id
            Map oneJournalMap = (Map) journals.get(paramInt);

            TextView jrzjcontent = (TextView) paramView.findViewById(R.id.jrzjcontent);
            TextView mrjhcontent = (TextView) paramView.findViewById(R.id.mrjhcontent);
            TextView xdthcontent = (TextView) paramView.findViewById(R.id.xdthcontent);
            TextView tjr = (TextView) paramView.findViewById(R.id.tjr);
            TextView cjsj = (TextView) paramView.findViewById(R.id.cjsj);
            TextView dpstate = (TextView) paramView.findViewById(R.id.state);
            TextView rzId = (TextView) paramView.findViewById(R.id.journalId);

            // Row maps carry the keys jrzj, mrjh, xdth, name, cjsj, state and id as parsed by
            // Gson.
            String jrzj = (String) oneJournalMap.get("jrzj");
            String mrjh = (String) oneJournalMap.get("mrjh");
            String xdth = (String) oneJournalMap.get("xdth");

            // Each text shows at most 15 characters of its trimmed value followed by "...", so a
            // 20-character entry shows its first 15; entries of 15 or fewer characters are set as
            // stored, without trimming.
            if (jrzj != null && jrzj.trim().length() > 15) {
                jrzjcontent.setText(jrzj.trim().substring(0, 15) + "...");
            } else
                jrzjcontent.setText(jrzj);

            if (mrjh!=null && mrjh.trim().length() > 15) {
                mrjhcontent.setText(mrjh.trim().substring(0, 15) + "...");
            } else
                mrjhcontent.setText(mrjh);

            if (xdth != null && xdth.trim().length() > 15) {
                xdthcontent.setText(xdth.trim().substring(0, 15) + "...");
            } else
                xdthcontent.setText(xdth);

            tjr.setText((String) oneJournalMap.get("name"));
            try {

                // On a ParseException the time text is left as it was and the rest of the row is
                // still filled.
                Date createDate = dateFormat1.parse((String) oneJournalMap.get("cjsj"));
                cjsj.setText(dateFormat2.format(createDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only states 0 and 1 get a label; any other value leaves the label text unchanged.
            Double d = Double.parseDouble(oneJournalMap.get("state").toString());
            int state = d.intValue();
            if (state == 0) {
                dpstate.setText("未点评");
            } else if (state == 1) {
                dpstate.setText("已点评");
            }
            // The id is shown as whole-number text, e.g. 42.0 becomes "42".
            Double dou = (Double) oneJournalMap.get("id");
            rzId.setText(dou.intValue() + "");

            return paramView;
        }
    }

}
