/*
 * Shows one approval request in full and lets the viewer act on it: approve or reject with a
 * reply, pick a next approver and copy recipients, re-copy, guidang, cancel guidang, cancel the
 * request, or download its attachment. getApplyInfoAsyncTask loads the request in onCreate and
 * again on every onRestart, fills the header views, merges approver and copy records into one
 * timeline, and picks which buttons show from the pageFlag extra and the returned states. Each
 * action runs its HTTP call off the main thread with the JSESSIONID cookie from the "cookie"
 * preferences and reports back through its own Handler, which dismisses the shared mLoading
 * dialog. Picker results arrive in onActivityResult and wait in approverId and copyIds until
 * approveSubmitRunnable sends them.
 */
package com.pridelia.mb.approve;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.adapter.TimerShaftAdapter;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.base.BaseBean;
import com.pridelia.mb.bean.TimeShaftItem;
import com.pridelia.mb.bean.send.CopyApplySend;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.net.DoloadFile;
import com.pridelia.mb.net.ThreadPoolUtils;
import com.pridelia.mb.thread.HttpPostThread;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.ImageFactory;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: ApplyDetailNewActivity
 * @category 审批申请界面
 */
public class ApplyDetailNewActivity extends BaseActivity {
    public static final String TAG = ApplyDetailNewActivity.class.getName();
    /**
     * Intent action broadcast by the submit, guidang, cancel-guidang and cancel-request handlers
     * on success, just before this screen finishes; receivers must match this exact string.
     */
    public static final String BROADCAST = "com.pridelia.mb.approve.broadcast";

    private RelativeLayout back;

    private ImageView photo;
    private TextView name;
    private TextView department;
    private TextView job;
    private TextView applyTime;
    private TextView applyType;
    private TextView applyContent;
    private TextView fileName;
    private NoScrollListView timerShaftList;
    private Button copy;
    private EditText replyApply;
    private Button accept;
    private Button refuse;
    private Button cancelApply;

    // 撤销归档
    private Button cancelGuidang;
    private LinearLayout applyState;
    /**
     * The intent that launched this screen; onCreate reads applyId, pageFlag and msgFlag from it,
     * and onKeyDown writes extra flags back onto this same object.
     */
    private Intent backIntent;

    private MyImageLoader imgLoader;

    /**
     * Rows for choosing the next approver and the copy recipients; onPostExecute shows them only
     * for an approver whose own state is 0.
     */
    LinearLayout ll_apply_detail_new_nextpersion, ll_apply_detail_new_topersions, ll_apply_detail_new_copypersion;

    /**
     * Labels that open the pickers and show the chosen names; onActivityResult rewrites them when
     * a picker returns RESULT_OK.
     */
    TextView tv_apply_detail_new_selectnextpersion, tv_apply_detail_new_nextpersion, tv_apply_detail_new_copypersion, tv_apply_detail_new_selectcopypersion;

    /**
     * pageFlag chooses the button layout in onPostExecute ("myapprove" or "apply", "myapply",
     * "copy", "ygd") and must be present, since it is compared with equals; msgFlag equal to "msg"
     * makes the back key simply finish. csHandler forwards both to TreeActivity.
     */
    private String pageFlag, msgFlag;

    /**
     * Texts of the accept confirmation dialog, filled from string resources in onCreate before any
     * click can use them.
     */
    String noticeMsg = "";
    String positiveMsg = "";
    String negativeMsg = "";


    /**
     * The "oneApplyMap" object from the last successful detail load; its fields feed the header,
     * the creator timeline entry and the "myapply" button layout.
     */
    Map<String, Object> oneApplyMap;
    /**
     * Set only by the SHENPI branch of onActivityResult and read by onKeyDown.
     */
    private boolean shenpiSuccess = false;

    /**
     * One loading dialog shared by every request. onCreate creates it, so the later null checks
     * never create a second one and the dialog keeps the text it was made with; each response
     * handler dismisses it.
     */
    Dialog mLoading;
    /**
     * Org-user tree written on a worker thread by chaosong, selectCopychaosongUsers and shenpi,
     * and read on the main thread by csHandler and spHandler. A failed parse keeps the earlier
     * tree but also puts result false, so the handlers still take their failure branch.
     */
    HttpNode httpNode = null;

    /**
     * Request code checked in onActivityResult; RESULT_SELECT_USER is used by spHandler,
     * RESULT_SELECT_COPY by csHandler for arg1 2, and DOWNLOADFILE is a Message.what value, not a
     * request code.
     */
    private static final int SHENPI = 4;
    public final static int RESULT_SELECT_USER = 1; // 下级审批人
    public static final int RESULT_SELECT_COPY = 2; // 抄送选择用户
    private static final int DOWNLOADFILE = 6;// 下载文件
    private Map oneApply = null;
    /**
     * Written by SendCopyApplyTask; as a field, a call that throws returns whatever an earlier
     * call stored, or null if there was none.
     */
    BaseBean baseBean;
    /**
     * Filled by the RESULT_SELECT_COPY result; copyIds is sent as the "strIds" part of the submit,
     * with null turned into "".
     */
    String copyIds, copyNames;
    /**
     * Base name of the attachment from baseFileName; while empty, a tap on the file name does
     * nothing.
     */
    private String downLoadFileName = "";
    // 获取所有审批人的URL
    public String getAllApproversURL = "https://app.example/saas/moble/getApplyProcess.action";
    // 获取一条申请详细信息的URL
    public String getApplyInfoUrl = "https://app.example/saas/moble/getOneApply.action";

    /**
     * Server message from the last guidang response, also copied into the Bundle sent to
     * gdHandler.
     */
    private String msgResult = null;
    /**
     * Parsed from the applyId extra in onCreate and sent as a decimal string with every request on
     * this screen.
     */
    private Integer applyId = null;
    private Map cancelResult = null;
    /**
     * Sent as the "opo" part of the submit: the accept listener sets 0, refuse sets 1, and
     * subHandler sets it back to 0 after each response.
     */
    Integer state = 0;// 0代表同意，1代表驳回
    /**
     * Chosen next approver; "" means none, and it is sent as the "approvalid" part as is.
     */
    private String approverId = "";
    private Button guidang;
    /**
     * Applicant id from the detail load, passed to TreeActivity by spHandler.
     */
    private String applyUserId;
    /**
     * Timeline built on each successful load: creator first, then approver and copy entries
     * merged.
     */
    ArrayList<TimeShaftItem> items;
    /**
     * Handlers created with the no-argument constructor bind to the thread that builds the
     * activity, the main thread, so every handleMessage here may touch views. This one takes a
     * NetError flag from cancelGuiDang or, from HttpPostThread, the response body as a String in
     * msg.obj.
     */
    private Handler cancelGuiDanghandler = new Handler() {
        public void handleMessage(Message msg) {
            boolean neterror = msg.getData().getBoolean("NetError");
            if (neterror) {
                if (mLoading != null)
                    mLoading.dismiss();
                CommUtils.showToast("网络不可用");
            } else {
                if (mLoading != null)
                    mLoading.dismiss();

                if (msg.obj != null) {
                    Gson gson = new Gson();
                    // Gson turns an untyped JSON object into a map of Strings, Doubles and
                    // Booleans; the body must carry a string "msg" and a boolean "result", or the
                    // casts below fail.
                    cancelResult = gson.fromJson((String) msg.obj,
                            new TypeToken<Map<String, ?>>() {
                            }.getType());
                    String sm = (String) cancelResult.get("msg");
                    boolean tag = (Boolean) cancelResult.get("result");
                    NewCustomDialog.Builder builder = new NewCustomDialog.Builder(
                            ApplyDetailNewActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage(sm);
                    // On success the screen broadcasts and finishes, yet the dialog built above is
                    // still shown below with no button; on failure its single button only
                    // dismisses it.
                    if (tag) {
                        // 撤销归档成功
                        Intent receiver = new Intent();
                        receiver.setAction(BROADCAST);
                        sendBroadcast(receiver);
                        finish();
                    } else {
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                    builder.create().show();
                } else {
                    if (mLoading != null)
                        mLoading.dismiss();
                    CommUtils.showToast("连接失败!");
                }
            }
        }
    };

    /**
     * Receives approveSubmitRunnable's outcome: msg.obj holds the response body, or null when the
     * request threw. Gson returns null for null input, so that case reaches the failure toast.
     */
    private Handler subHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mLoading != null)
                mLoading.dismiss();
            // Resetting to 0 means a later submit counts as accept unless the refuse listener sets
            // 1 again first.
            state = 0;
            String gsonStr = (String) msg.obj;
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(gsonStr,
                    new TypeToken<Map<String, ?>>() {
            }.getType());
            Log.i(TAG, "提交数据返回的数据=" + map);
            // A non-null map must carry a boolean "result"; a missing key would throw when unboxed
            // here.
            if (map != null && (Boolean) map.get("result")) {
                // 审批成功，发送广播
                Toast.makeText(ApplyDetailNewActivity.this, "审批成功",
                        Toast.LENGTH_SHORT).show();

                Intent receiver = new Intent();
                receiver.setAction(BROADCAST);
                sendBroadcast(receiver);

                receiver.setAction(BROADCAST);
                sendBroadcast(receiver);

                finish();

            } else {
                // 审批失败
                Toast.makeText(ApplyDetailNewActivity.this, "审批失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles shenpi's response. "result" defaults to true, so only an explicit false from a
     * non-200 status or a failed parse counts as failure; errors before any response went to
     * handler instead.
     */
    private Handler spHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mLoading != null) {
                mLoading.dismiss();
            }
            Bundle bundle = msg.getData();
            if (!bundle.getBoolean("result", true) || httpNode == null) {
                Toast.makeText(getApplicationContext(), "连接失败！",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The tree built from httpNode opens TreeActivity with flag "sp"; the chosen user
            // returns to onActivityResult under RESULT_SELECT_USER.
            TreeControl tc = new TreeControl();
            Intent intent = new Intent(ApplyDetailNewActivity.this, TreeActivity.class);
            intent.putExtra("flag", "sp");
            intent.putExtra("applyUserId", applyUserId);
            intent.putExtra("applyId", applyId + "");
            // The tree is added to the Bundle that came with the message and passed on whole as
            // the "bundle" extra.
            bundle.putSerializable("node", tc.getTree(httpNode, null));
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, RESULT_SELECT_USER);

        }
    };

    /**
     * arg1 is the return value of DoloadFile.downloadFile: 1, 0 and -1 get the three toasts below;
     * any other value shows nothing but still clears isDownloading, which lets the next tap start
     * a download.
     */
    private Handler downLoadhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADFILE:
                    isDownloading = false;
                    switch (msg.arg1) {
                        case 1:
                            // 文件下载成功
                            Toast.makeText(ApplyDetailNewActivity.this,
                                    "文件成功下载,\n请去/saas/filedownload/文件夹下查看",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            // 文件已下载
                            Toast.makeText(ApplyDetailNewActivity.this, "文件已存在",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case -1:
                            // 文件下载失败
                            Toast.makeText(ApplyDetailNewActivity.this, "文件下载失败",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }

        }
    };

    /**
     * Common error reporter for chaosong, guidang, selectCopychaosongUsers and shenpi. It checks
     * NetError, then timeout, then otherException, so only the first flag set shows a toast, and a
     * message with none of them shows nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (mLoading != null) {
                mLoading.dismiss();
            }
            // Re-enables the copy button that its click listener disabled, whichever request
            // failed.
            copy.setClickable(true);
            boolean neterror = bundle.getBoolean("NetError");
            if (neterror) {
                Toast.makeText(getApplicationContext(),
                        "连接失败:\n1.请检查您的网络连接.\n2.请联系我们!", Toast.LENGTH_SHORT).show();
            } else {
                boolean timeout = bundle.getBoolean("timeout");
                if (timeout) {
                    Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!",
                            Toast.LENGTH_SHORT).show();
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
    /**
     * Handles guidang's result Bundle: on true it shows the server msg, broadcasts and finishes;
     * on false it shows msg, which is absent when the status was not 200.
     */
    private Handler gdHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (mLoading != null) {
                mLoading.dismiss();
            }

            if (bundle.getBoolean("result")) {
                String sm = bundle.getString("msg");
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                Toast.makeText(getApplicationContext(), sm, Toast.LENGTH_SHORT)
                        .show();
                // 发送一个广播通知某条申请已归档
                Intent receiver = new Intent();
                receiver.setAction(BROADCAST);
                sendBroadcast(receiver);
                // 关闭当前页面
                finish();

            } else {
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                String sm = bundle.getString("msg");
                Toast.makeText(getApplicationContext(), sm, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Shared by chaosong (arg1 1) and selectCopychaosongUsers (arg1 2). As in spHandler, a missing
     * "result" counts as success, and a null httpNode counts as failure.
     */
    private Handler csHandler = new Handler() {
        public void handleMessage(Message msg) {

            copy.setClickable(true);
            Bundle bundle = msg.getData();
            if (!bundle.getBoolean("result", true) || httpNode == null) {
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                Toast.makeText(getApplicationContext(), "连接失败！",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            TreeControl tc = new TreeControl();
            Intent intent = new Intent();
            bundle.putSerializable("node", tc.getTree(httpNode, null));
            intent.putExtra("bundle", bundle);
            // applyId, pageFlag and msgFlag go along so TreeActivity can act on this request.
            intent.putExtra("applyId", applyId + "");
            intent.putExtra("pageFlag", pageFlag);
            intent.putExtra("msgFlag", msgFlag);
            intent.setClass(ApplyDetailNewActivity.this, TreeActivity.class);

            // For arg1 1 the picker is started with no result awaited here; for arg1 2 its choice
            // returns to onActivityResult as RESULT_SELECT_COPY and is kept for the next submit.
            if (msg.arg1 == 1) {
                intent.putExtra("flag", "copy");
                startActivity(intent);
            } else {
                intent.putExtra("flag", "copy1");
                startActivityForResult(intent, RESULT_SELECT_COPY);
            }

        }
    };
    /**
     * Same shape as cancelGuiDanghandler, for the cancelApply response; on success it broadcasts
     * and finishes.
     */
    private Handler cancelhandler = new Handler() {
        public void handleMessage(Message msg) {
            boolean neterror = msg.getData().getBoolean("NetError");
            if (neterror) {
                if (mLoading != null)
                    mLoading.dismiss();
                CommUtils.showToast("网络不可用");
            } else {
                if (mLoading != null)
                    mLoading.dismiss();

                if (msg.obj != null) {
                    Gson gson = new Gson();
                    cancelResult = gson.fromJson((String) msg.obj,
                            new TypeToken<Map<String, ?>>() {
                            }.getType());
                    String sm = (String) cancelResult.get("msg");
                    boolean tag = (Boolean) cancelResult.get("result");
                    NewCustomDialog.Builder builder = new NewCustomDialog.Builder(
                            ApplyDetailNewActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage(sm);
                    if (tag) {
                        // 撤销申请成功
                        Intent receiver = new Intent();
                        receiver.setAction(BROADCAST);
                        sendBroadcast(receiver);
                        finish();
                    } else {
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                    builder.create().show();
                } else {
                    if (mLoading != null)
                        mLoading.dismiss();
                    CommUtils.showToast("连接失败!");
                }
            }
        }
    };

    /**
     * Order matters: initView must bind the fields before initEvent attaches listeners to them,
     * and mLoading must exist before the detail task starts, because onPostExecute and onRestart
     * use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_detail_new);
        SysApplication.getInstance().addActivity(this);

        ll_apply_detail_new_nextpersion = (LinearLayout) findViewById(R.id.ll_apply_detail_new_nextpersion);
        ll_apply_detail_new_topersions = (LinearLayout) findViewById(R.id.ll_apply_detail_new_topersions);

        ll_apply_detail_new_copypersion = (LinearLayout) findViewById(R.id.ll_apply_detail_new_copypersion);

        tv_apply_detail_new_selectnextpersion = (TextView) findViewById(R.id.tv_apply_detail_new_selectnextpersion);
        tv_apply_detail_new_nextpersion = (TextView) findViewById(R.id.tv_apply_detail_new_nextpersion);
        tv_apply_detail_new_copypersion = (TextView) findViewById(R.id.tv_apply_detail_new_copypersion);
        tv_apply_detail_new_selectcopypersion = (TextView) findViewById(R.id.tv_apply_detail_new_selectcopypersion);

        noticeMsg = getResources().getString(R.string.apply_noticemsg_accept);
        positiveMsg = getResources().getString(R.string.apply_positivemsg);
        negativeMsg = getResources().getString(R.string.apply_negativemsg);

        imgLoader = MyImageLoader.getInstance();
        backIntent = getIntent();

        // The applyId extra must be a decimal string; a missing or non-numeric value makes
        // parseInt throw and the screen fail to open.
        applyId = Integer.parseInt(backIntent.getStringExtra("applyId"));
        pageFlag = backIntent.getStringExtra("pageFlag");
        msgFlag = backIntent.getStringExtra("msgFlag");
        initView();
        initEvent();

        if (mLoading == null) {
            mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
        }
        // Shown before the task starts; the task's onPostExecute dismisses it on every outcome.
        mLoading.show();

        getApplyInfoAsyncTask task = new getApplyInfoAsyncTask();
        task.execute();

    }

    /**
     * Binds every view field the handlers and listeners use; it must run before initEvent and
     * before any request can complete.
     */
    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        photo = (ImageView) findViewById(R.id.photo);
        name = (TextView) findViewById(R.id.username);
        department = (TextView) findViewById(R.id.department);
        job = (TextView) findViewById(R.id.job);
        applyTime = (TextView) findViewById(R.id.applytime);
        applyType = (TextView) findViewById(R.id.typename);
        applyContent = (TextView) findViewById(R.id.applyinfotext);
        replyApply = (EditText) findViewById(R.id.edit_reply);
        accept = (Button) findViewById(R.id.accept);
        refuse = (Button) findViewById(R.id.refuse);
        applyState = (LinearLayout) findViewById(R.id.apllystate);
        fileName = (TextView) findViewById(R.id.applyfile);
        timerShaftList = (NoScrollListView) findViewById(R.id.applytimershaft);
        // Zero divider height lets the timeline rows sit flush against each other.
        timerShaftList.setDividerHeight(0);
        copy = (Button) findViewById(R.id.chaosong);
        guidang = (Button) findViewById(R.id.guidang);
        cancelGuidang = (Button) findViewById(R.id.cancelguidang);
        cancelApply = (Button) findViewById(R.id.cancelapply);
    }

    /**
     * Wires every click; each network action checks connectivity first, so the loading dialog
     * never shows when no request will start.
     */
    private void initEvent() {
        tv_apply_detail_new_selectcopypersion
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLoading == null) {
                            mLoading = LoadingDialog.createLoadingDialog(
                                    ApplyDetailNewActivity.this, "加载中...");
                        }

                        if (!NetWorkUtils
                                .isNetworkAvailable(ApplyDetailNewActivity.this)) {
                            Toast.makeText(ApplyDetailNewActivity.this, "网络不可用",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mLoading.show();
                            // 添加抄送人
                            selectCopychaosongUsers();
                        }
                    }
                });

        tv_apply_detail_new_selectnextpersion
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLoading == null) {
                            mLoading = LoadingDialog.createLoadingDialog(
                                    ApplyDetailNewActivity.this, "加载中...");
                        }

                        if (!NetWorkUtils
                                .isNetworkAvailable(ApplyDetailNewActivity.this)) {
                            Toast.makeText(ApplyDetailNewActivity.this, "网络不可用",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mLoading.show();
                            // The tree request's outcome goes to spHandler, which opens the
                            // next-approver picker.
                            shenpi();
                        }


                    }
                });

        // Sets state 0 before asking; only the positive button starts approveSubmitRunnable, which
        // reads the reply text, copyIds and approverId when the thread runs.
        accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                state = 0;
                NewCustomDialog.Builder builder = new NewCustomDialog.Builder(
                        ApplyDetailNewActivity.this);
                builder.setTitle("提示");
                builder.setMessage(noticeMsg);
                builder.setPositiveButton(positiveMsg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // onCreate already created mLoading, so this branch is skipped and
                                // the dialog keeps its original text.
                                if (mLoading == null) {
                                    mLoading = LoadingDialog.createLoadingDialog(
                                            ApplyDetailNewActivity.this, "审批中...");
                                }

                                if (!NetWorkUtils.isNetworkAvailable(ApplyDetailNewActivity.this)) {
                                    Toast.makeText(ApplyDetailNewActivity.this, "网络不可用",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    mLoading.show();
                                    new Thread(new approveSubmitRunnable()).start();
                                    // The confirmation closes only when the request starts;
                                    // without a network it stays open so the user can try again.
                                    dialog.dismiss();
                                }
                            }


                        });
                builder.setNegativeButton(negativeMsg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        refuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled refuse leaves state at 1, but the accept listener sets it back to 0
                // before any later submit.
                state = 1;
                NewCustomDialog.Builder builder = new NewCustomDialog.Builder(
                        ApplyDetailNewActivity.this);
                builder.setTitle("提示");
                builder.setMessage("你确定驳回该条申请");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mLoading == null) {
                                    mLoading = LoadingDialog.createLoadingDialog(
                                            ApplyDetailNewActivity.this, "加载中...");
                                }

                                if (!NetWorkUtils.isNetworkAvailable(ApplyDetailNewActivity.this)) {
                                    Toast.makeText(ApplyDetailNewActivity.this, "网络不可用",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    mLoading.show();
                                    new Thread(new approveSubmitRunnable()).start();
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called before backAnim, so both run in the same click.
                finish();
                backAnim();
            }
        });

        cancelApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelApply();
            }

        });
        copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtils
                        .isNetworkAvailable(ApplyDetailNewActivity.this)) {
                    Toast.makeText(ApplyDetailNewActivity.this, "网络不可用",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before the request so repeated taps cannot start several; handler
                    // or csHandler enables it again.
                    copy.setClickable(false);
                    chaosong();
                }

            }

        });
        guidang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guidang();
            }
        });
        // 撤销归档
        cancelGuidang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelGuiDang();
            }
        });
        // Download is guarded three ways: network, one download at a time, and both a path and a
        // base name from the latest detail load.
        fileName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtils
                        .isNetworkAvailable(ApplyDetailNewActivity.this)) {
                    Toast.makeText(ApplyDetailNewActivity.this, "网络不可用",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isDownloading) {
                    Toast.makeText(ApplyDetailNewActivity.this, "文件正在下载，请稍后",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(TAG, "文件下载路径filePath=" + downloadFileUrl);
                if (downloadFileUrl == null || "".equals(downloadFileUrl)
                        || TextUtils.isEmpty(downLoadFileName)) {
                    return;
                }

                // Set and cleared only on the main thread, here and in downLoadhandler, so the
                // flag needs no locking.
                isDownloading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // filePath from the detail response is relative and is appended to the
                        // base address; the file is stored under "/saas/filedownload/" as
                        // downLoadFileName.
                        String down_url = "https://app.example/saas/"
                                + downloadFileUrl;
                        int flag = DoloadFile.downloadFile(
                                ApplyDetailNewActivity.this, down_url,
                                downLoadFileName, "/saas/filedownload/");

                        Log.i(TAG, "下载状态flag=" + flag);
                        Message msg = Message.obtain();
                        msg.what = DOWNLOADFILE;
                        msg.arg1 = flag;
                        downLoadhandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    /**
     * Consumes the back key by returning true. With msgFlag "msg" it just finishes; otherwise,
     * after a successful SHENPI result, it adds isRefresh and pageFlag extras to backIntent before
     * finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (msgFlag != null && msgFlag.equals("msg")) {
                finish();
            } else {
                if (shenpiSuccess) {
                    backIntent.putExtra("isRefresh", true);
                    backIntent.putExtra("pageFlag", "myapprove");
                }

                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while a download thread runs; it blocks a second download until downLoadhandler clears
     * it.
     */
    private boolean isDownloading = false;
    /**
     * Relative attachment path from the detail response; stays null until a load returns a
     * fileName.
     */
    private String downloadFileUrl = null;

    /**
     * Keeps the text after the last '/' or '\\'; with neither present lastIndexOf gives -1 and the
     * whole name stays. Example: "docs/a\\b.pdf" gives max(4, 6)+1 = 7, so "b.pdf"; "x/.." gives
     * "..", which becomes "". The caller passes only non-empty names.
     */
    private static String baseFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Fetches the org-user tree for re-copying. The POST has no body, only the session cookie, and
     * the 5000 ms limit covers connecting only, not reading the response.
     */
    public void chaosong() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String sessionId = getSharedPreferences("cookie",
                        Context.MODE_PRIVATE).getString("JSESSIONID", "");
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                Message message = new Message();
                Bundle data = new Bundle();
                HttpResponse response;
                try {
                    HttpPost httppost = new HttpPost(
                            "https://app.example/saas/moble/showOrgUser.action");
                    httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                    response = httpClient.execute(httppost);
                } catch (ConnectTimeoutException e) {
                    data.putBoolean("timeout", true);
                    message.setData(data);
                    handler.sendMessage(message);
                    return;
                } catch (Exception e) {
                    data.putBoolean("otherException", true);
                    message.setData(data);
                    handler.sendMessage(message);
                    return;
                }
                // Any status other than 200 puts result false, which csHandler reports as a failed
                // connection.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String jsonStr = null;

                    try {

                        jsonStr = EntityUtils.toString(response.getEntity(),
                                "utf-8");
                    } catch (Exception e) {
                        data.putBoolean("otherException", true);
                        message.setData(data);
                        handler.sendMessage(message);
                        Log.e("saas", String.valueOf(e.getMessage()));
                        return;
                    }

                    Gson gson = new Gson();
                    try {
                        // Stored in the shared httpNode field for csHandler to read on the main
                        // thread.
                        httpNode = gson.fromJson(jsonStr,
                                new TypeToken<HttpNode>() {
                                }.getType());

                    } catch (Exception e) {
                        e.printStackTrace();
                        data.putBoolean("result", false);
                    }

                } else {
                    data.putBoolean("result", false);
                }
                // arg1 1 tells csHandler to open the picker without awaiting a result.
                message.arg1 = 1;
                message.setData(data);
                csHandler.sendMessage(message);

            }

        }).start();

    }

    /**
     * Without a network the NetError message goes to handler, which only toasts; otherwise the
     * request runs on a new thread and its outcome goes to gdHandler.
     */
    public void guidang() {
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {

            if (mLoading == null) {
                mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
            }
            mLoading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String sessionId = getSharedPreferences("cookie",
                            Context.MODE_PRIVATE).getString("JSESSIONID", "");
                    // 此处 使用 android默认的http client 对象
                    HttpClient httpClient = new DefaultHttpClient();
                    // 设置超时
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    Message message = new Message();
                    Bundle data = new Bundle();
                    HttpResponse response;
                    try {

                        // The form body carries only applyId, encoded as UTF-8.
                        List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
                        params1.add(new BasicNameValuePair("applyId", applyId
                                .toString()));
                        HttpPost httppost = new HttpPost(
                                "https://app.example/saas/moble/guidangApply.action");
                        httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                        // 设置请求体
                        httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
                        response = httpClient.execute(httppost);
                    } catch (ConnectTimeoutException e) {
                        data.putBoolean("timeout", true);
                        message.setData(data);
                        handler.sendMessage(message);
                        return;
                    } catch (Exception e) {
                        data.putBoolean("otherException", true);
                        message.setData(data);
                        handler.sendMessage(message);
                        return;
                    }
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String jsonStr = null;

                        try {
                            jsonStr = EntityUtils.toString(response.getEntity(),
                                    "utf-8");
                            Log.i(TAG, "归档返回值=" + jsonStr);
                        } catch (Exception e) {
                            data.putBoolean("otherException", true);
                            message.setData(data);
                            handler.sendMessage(message);
                            Log.e("saas", String.valueOf(e.getMessage()));
                            return;

                        }
                        Gson gson = new Gson();
                        Map map = null;
                        boolean result = false;
                        try {
                            map = gson.fromJson(jsonStr,
                                    new TypeToken<Map<String, ?>>() {
                                    }.getType());
                            // This cast sits inside the try, so a missing or non-boolean "result"
                            // throws into the catch and is reported through handler as
                            // otherException.
                            result = (Boolean) map.get("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                            data.putBoolean("otherException", true);
                            message.setData(data);
                            handler.sendMessage(message);
                            return;
                        }
                        // Both branches copy the server msg so gdHandler can show it whether the
                        // call succeeded or not.
                        if (result) {
                            msgResult = (String) map.get("msg");
                            data.putString("msg", msgResult);
                            data.putBoolean("result", true);

                        } else {
                            msgResult = (String) map.get("msg");
                            data.putString("msg", msgResult);
                            data.putBoolean("result", false);
                        }

                    } else {
                        data.putBoolean("result", false);

                    }
                    message.setData(data);
                    gdHandler.sendMessage(message);
                }
            }).start();

        }

    }

    /**
     * Same request as chaosong, but arg1 2 makes csHandler await the picker's result, so the
     * chosen recipients are kept for the next submit.
     */
    public void selectCopychaosongUsers() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String sessionId = getSharedPreferences("cookie",
                        Context.MODE_PRIVATE).getString("JSESSIONID", "");
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                Message message = new Message();
                Bundle data = new Bundle();
                HttpResponse response;
                try {
                    HttpPost httppost = new HttpPost(
                            "https://app.example/saas/moble/showOrgUser.action");
                    httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                    response = httpClient.execute(httppost);
                } catch (ConnectTimeoutException e) {
                    data.putBoolean("timeout", true);
                    message.setData(data);
                    handler.sendMessage(message);
                    return;
                } catch (Exception e) {
                    data.putBoolean("otherException", true);
                    message.setData(data);
                    handler.sendMessage(message);
                    return;
                }
                if (response.getStatusLine().getStatusCode() == 200) {
                    String jsonStr = null;

                    try {

                        jsonStr = EntityUtils.toString(response.getEntity(),
                                "utf-8");
                    } catch (Exception e) {
                        data.putBoolean("otherException", true);
                        message.setData(data);
                        handler.sendMessage(message);
                        Log.e("saas", String.valueOf(e.getMessage()));
                        return;
                    }

                    Gson gson = new Gson();
                    try {
                        httpNode = gson.fromJson(jsonStr,
                                new TypeToken<HttpNode>() {
                                }.getType());

                    } catch (Exception e) {
                        e.printStackTrace();
                        data.putBoolean("result", false);
                    }

                } else {
                    data.putBoolean("result", false);
                }
                message.arg1 = 2;
                message.setData(data);

                csHandler.sendMessage(message);

            }
        }).start();

    }

    /**
     * Runs without a confirmation dialog, unlike cancelApply; the request goes through
     * ThreadPoolUtils, and HttpPostThread's response lands in cancelGuiDanghandler.
     */
    public void cancelGuiDang() {
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            cancelGuiDanghandler.sendMessage(msg);
        } else {
            final NewCustomDialog.Builder builder = new NewCustomDialog.Builder(this);

            Map paramMap = new HashMap();
            paramMap.put("applyId", applyId.toString());

            if (mLoading == null) {
                mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
            }
            mLoading.show();

            ThreadPoolUtils.execute(new HttpPostThread(cancelGuiDanghandler,
                    "https://app.example/saas/moble/cancelGdApply.action", paramMap, this));

        }

    }

    /**
     * Reloads the detail every time the screen returns to the front, such as after TreeActivity
     * closes; approverId and copyIds are not cleared, so choices made before survive the reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // mLoading was created in onCreate, so it is never null here.
        mLoading.show();
        getApplyInfoAsyncTask task;
        task = new getApplyInfoAsyncTask();
        task.execute();
    }

    /**
     * Asks for confirmation first; only the positive button builds the applyId form and posts it,
     * and the response goes to cancelhandler.
     */
    public void cancelApply() {
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            cancelhandler.sendMessage(msg);
        } else {
            final NewCustomDialog.Builder builder = new NewCustomDialog.Builder(
                    this);
            builder.setTitle("提示");
            builder.setMessage("是否确定取消该条申请?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mLoading == null) {
                                mLoading = LoadingDialog.createLoadingDialog(
                                        ApplyDetailNewActivity.this, "加载中...");
                            }
                            Map paramMap = new HashMap();
                            paramMap.put("applyId", applyId.toString());
                            mLoading.show();
                            ThreadPoolUtils
                                    .execute(new HttpPostThread(
                                            cancelhandler,
                                            "https://app.example/saas/moble/cancelApply.action",
                                            paramMap, ApplyDetailNewActivity.this));
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle userBundle;
        // Cancelled pickers change nothing, since only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 下级审批人
                case RESULT_SELECT_USER:

                    userBundle = data.getExtras();
                    if (userBundle != null) {

                        String userid = userBundle.getString("userid");
                        String username = userBundle.getString("username");
                        // An empty userid is ignored; a userid with an empty username clears both
                        // the label and approverId, so no next approver is sent.
                        if (userid != null && !"".equals(userid)) {

                            // 名字不为空时则，显示回调过来的人名
                            if (!TextUtils.isEmpty(username)) {
                                tv_apply_detail_new_nextpersion.setText(username);
                                // 保存下级审批人id
                                approverId = userid;
                                tv_apply_detail_new_selectnextpersion.setText("更改下级审批人");

                            } else {
                                tv_apply_detail_new_nextpersion.setText("");
                                // 保存下级审批人id
                                approverId = "";
                            }

                            Log.i(TAG, "已选下级审批人姓名" + username);

                        }
                    }

                    break;

                // 添加抄送人
                case RESULT_SELECT_COPY:

                    // copyIds is stored before the check, so when only copyNames is empty the
                    // label clears while copyIds is still sent as strIds.
                    copyIds = data.getStringExtra("copyIds");
                    copyNames = data.getStringExtra("copyNames");
                    if (TextUtils.isEmpty(copyIds) || TextUtils.isEmpty(copyNames)) {
                        tv_apply_detail_new_copypersion.setText("");
                        break;
                    }
                    tv_apply_detail_new_copypersion.setText(copyNames);
                    tv_apply_detail_new_selectcopypersion.setText("更改抄送人");
                    break;
                // 完成审批
                case SHENPI:

                    // Starts false so a result without isSuccess cannot leave an earlier success
                    // standing.
                    shenpiSuccess = false;
                    boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                    if (isSuccess) {
                        shenpiSuccess = true;

                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fetches the org-user tree for choosing a next approver. Failures before a usable body go to
     * handler; a parsed tree or an explicit result false goes to spHandler.
     */
    public void shenpi() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = new Message();
                Bundle bundle = new Bundle();
                String sessionId = getSharedPreferences("cookie",
                        Context.MODE_PRIVATE).getString("JSESSIONID", "");
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                HttpResponse response;
                try {
                    HttpPost httppost = new HttpPost(
                            "https://app.example/saas/moble/showOrgUser.action");
                    httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                    response = httpClient.execute(httppost);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    bundle.putBoolean("timeout", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    bundle.putBoolean("otherException", true);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    return;
                }
                // A new Message is used for spHandler because msg and bundle above belong to the
                // handler error path.
                Message message = new Message();
                Bundle data = new Bundle();
                if (response.getStatusLine().getStatusCode() == 200) {
                    String jsonStr = null;
                    try {
                        jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");

                    } catch (Exception e) {
                        bundle.putBoolean("otherException", true);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        Log.e("saas", e.getMessage());
                        return;

                    }
                    Gson gson = new Gson();
                    try {
                        httpNode = gson.fromJson(jsonStr, new TypeToken<HttpNode>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        data.putBoolean("result", false);
                    }
                } else {
                    data.putBoolean("result", false);
                }
                message.setData(data);
                spHandler.sendMessage(message);
            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the extra finish has no further
        // effect, and backAnim runs after it.
        super.onBackPressed();
        finish();
        backAnim();

    }


    /**
     * 发送抄送申请任务
     */
    private class SendCopyApplyTask extends
            AsyncTask<CopyApplySend, Void, BaseBean> {
        /**
         * Keeps the exception from doInBackground so onPostExecute, on the main thread, can show
         * it.
         */
        AppException e;

        @Override
        protected BaseBean doInBackground(CopyApplySend... params) {
            try {
                // Only params[0] is sent; the response text is parsed into BaseBean and kept in
                // the shared baseBean field.
                baseBean = gson.fromJson(AppContext.getInstance().netServerContentAndImagesFiles(params[0], "https://app.example/saas/moble/copy.action", null, null),
                        BaseBean.class);
            } catch (AppException e) {
                this.e = e;
                e.printStackTrace();
                AppException.network(e);
            }
            return baseBean;
        }

        @Override
        protected void onPostExecute(BaseBean result) {
            super.onPostExecute(result);
            closeProgressDialog();
            copy.setClickable(true);
            // A null result shows the stored exception if there is one; a bean shows its msg,
            // clears the copy choice and closes the screen.
            if (result == null) {
                if (e != null) {
                    e.makeToast(context);
                }
            } else {
                UIHelper.ToastMessage(ApplyDetailNewActivity.this, result.getMsg());
                // 清空抄送数据
                copyIds = "";
                tv_apply_detail_new_selectcopypersion.setText("");
                copyNames = "";
                ApplyDetailNewActivity.this.finish();
                backAnim();
            }
        }


    }

    // 提交审批的方法
    class approveSubmitRunnable implements Runnable {
        /**
         * Builds a five-part multipart form from state, the reply, copyIds, approverId and
         * applyId, posts it, and always hands the outcome to subHandler.
         */
        @Override
        public void run() {

            Message msg = new Message();
            Bundle bundle = new Bundle();
            String sessionId = getSharedPreferences("cookie",
                    Context.MODE_PRIVATE).getString("JSESSIONID", "");
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpResponse response;
            final Message message = new Message();
            final Bundle data = new Bundle();

            HttpPost httpPost = new HttpPost(
                    "https://app.example/saas/moble/startApproveApply.action");
            httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
            MultipartEntity mpEntity = new MultipartEntity();
            try {

                // "opo" carries state as text: "0" after accept, "1" after refuse.
                mpEntity.addPart(
                        "opo",
                        new org.apache.http.entity.mime.content.StringBody(
                                state.toString(), Charset.forName(HTTP.UTF_8)));
                // The reply goes through EmojiFilter before it is sent.
                mpEntity.addPart(
                        "content",
                        new StringBody(
                                EmojiFilter.filterEmoji(replyApply.getText().toString()), Charset.forName(HTTP.UTF_8)));

                // Nulls become "" so each part always carries a string.
                if (copyIds == null) {
                    copyIds = "";
                }


                mpEntity.addPart(
                        "strIds",
                        new org.apache.http.entity.mime.content.StringBody(
                                copyIds, Charset.forName(HTTP.UTF_8)));

                // 保存下级审核人id
                if (approverId == null) {
                    approverId = "";
                }

                mpEntity.addPart(
                        "approvalid",
                        new org.apache.http.entity.mime.content.StringBody(
                                approverId, Charset.forName(HTTP.UTF_8)));
                mpEntity.addPart(
                        "applyId",
                        new org.apache.http.entity.mime.content.StringBody(applyId
                                .toString(), Charset.forName(HTTP.UTF_8)));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            final ImageFactory imageFactory = new ImageFactory();

            // The status code is not checked; any body lands in msg.obj. If the call or the read
            // throws, msg.obj stays null and subHandler shows the failure toast.
            try {
                httpPost.setEntity(mpEntity);
                response = httpClient.execute(httpPost);
                String jsonStr = null;
                jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");
                Log.i(TAG, "提交返回的值=" + jsonStr);
                msg.obj = jsonStr;

            } catch (Exception e) {
                e.printStackTrace();
                subHandler.sendMessage(msg);
                return;
            }
            subHandler.sendMessage(msg);

        }
    }

    /**
     * Loads one request by applyId; doInBackground returns the parsed top-level map, or null
     * without a network or when the call or read fails, and onPostExecute turns it into the
     * screen.
     */
    class getApplyInfoAsyncTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... ps) {
            // 网络是否可用
            if (!NetWorkUtils.isNetworkAvailable(ApplyDetailNewActivity.this)) {
                // 网络不可用，返回一空值
                return null;
            }

            String sessionId = getSharedPreferences("cookie", Context.MODE_PRIVATE).getString(
                    "JSESSIONID", "");

            // 此处 使用 android默认的http client 对象
            HttpClient httpClient = new DefaultHttpClient();
            // 设置超时
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

            HttpPost httppost = new HttpPost(getApplyInfoUrl);
            // 设置cookie
            httppost.setHeader("Cookie", "JSESSIONID=" + sessionId);
            // Stays null for a non-200 status or a failed parse, which onPostExecute reports as a
            // failed load.
            Map map = null;
            HttpResponse response;
            try {
                List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
                params1.add(new BasicNameValuePair("applyId", applyId.toString()));
                // 设置请求体
                httppost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
                response = httpClient.execute(httppost);

            } catch (ConnectTimeoutException e) {
                // 超时异常
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                // catch其它异常
                e.printStackTrace();
                return null;
            }
            if (response.getStatusLine().getStatusCode() == 200) {

                String jsonStr;
                try {
                    jsonStr = EntityUtils.toString(response.getEntity(), "utf-8");

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                Gson gson = new Gson();
                Boolean result = false;
                try {
                    map = gson.fromJson(jsonStr, new TypeToken<Map<String, ?>>() {
                    }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return map;
        }


        /**
         * Expects "result" as a boolean, plus an "object" holding "oneApplyMap", "approverList"
         * and "copyUserList"; text fields are cast to String, so any other JSON type would throw
         * here.
         */
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (mLoading != null) {
                mLoading.dismiss();
            }
            if (result == null) {
                Toast.makeText(ApplyDetailNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();

                return;
            }
            Log.i(TAG, "获取到的单个apply=" + result);
            if ((Boolean) result.get("result")) {
                Map object = (Map) result.get("object");
                oneApplyMap = (Map) object.get("oneApplyMap");
                Log.i(TAG, "oneApplyMap的值=" + oneApplyMap);
                if (!TextUtils.isEmpty((String) oneApplyMap.get("appName"))) {
                    applyType.setText(oneApplyMap.get("appName") + "申请");
                }
                if (!TextUtils.isEmpty((String) oneApplyMap.get("photo"))) {
                    // The photo path is relative and is appended to the base address before
                    // loading.
                    imgLoader
                            .loadImage("http://app.example/saas/" + oneApplyMap.get("photo"),
                                    photo, true);
                }

                if (!TextUtils.isEmpty((String) oneApplyMap.get("rolename"))) {
                    job.setText((String) oneApplyMap.get("rolename"));
                }
                if (!TextUtils.isEmpty((String) oneApplyMap.get("uname"))) {
                    name.setText((String) oneApplyMap.get("uname"));
                }
                if (!TextUtils.isEmpty((String) oneApplyMap.get("orgname"))) {
                }
                // Set even when orgname is empty or missing, so the field never keeps text from an
                // earlier load.
                department.setText((String) oneApplyMap.get("orgname"));

                if (!TextUtils.isEmpty((String) oneApplyMap.get("applyContent"))) {
                    applyContent.setText((String) oneApplyMap.get("applyContent"));
                }

                // Gson reads untyped JSON numbers as Double, so userId 12 arrives as 12.0;
                // intValue gives 12 and the string "12".
                applyUserId = (((Double) oneApplyMap.get("userId")).intValue()) + "";
                Log.i(TAG, "申请人Id=" + applyUserId);

                // The attachment link shows, underlined, only when fileName is present; it also
                // stores the base name and path used by the download click.
                if (!TextUtils.isEmpty((String) oneApplyMap.get("fileName"))) {
                    fileName.setVisibility(View.VISIBLE);
                    fileName.setText((String) oneApplyMap.get("fileName") + " ");
                    fileName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    downLoadFileName = baseFileName((String) oneApplyMap.get("fileName"));
                    downloadFileUrl = (String) oneApplyMap.get("filePath");
                    Log.i(TAG, "文件路径=" + downloadFileUrl);
                } else {
                    fileName.setVisibility(View.GONE);
                }
                // Type 0 marks the creator entry, which always comes first in the timeline.
                TimeShaftItem creatItem = new TimeShaftItem();
                creatItem.setType(0);
                creatItem.setDeleName((String) oneApplyMap.get("uname"));
                creatItem.setTimeStr((String) oneApplyMap.get("datetime"));
                creatItem.setTypeName((String) oneApplyMap.get("appName"));
                if (!TextUtils.isEmpty((String) oneApplyMap.get("photo"))) {
                    creatItem.setPhotoPath((String) oneApplyMap.get("photo"));
                    Log.i(TAG, "创建者头像不为空=" + creatItem.getPhotoPath());
                } else {
                    creatItem.setPhotoPath(null);
                    Log.i(TAG, "创建者头像为空");
                }
                // Type 2 marks approver entries; a missing state becomes -1, and a missing time
                // stays null.
                ArrayList<Map<String, Object>> approverList = (ArrayList<Map<String, Object>>) object
                        .get("approverList");
                ArrayList<TimeShaftItem> approvers = new ArrayList<TimeShaftItem>();
                Map<String, Object> map;
                if (approverList != null) {
                    for (int i = 0; i < approverList.size(); i++) {
                        map = approverList.get(i);
                        TimeShaftItem timeShaftItem = new TimeShaftItem();
                        timeShaftItem.setType(2);

                        if (map.get("state") != null) {
                            timeShaftItem.setState(((Double) map.get("state")).intValue());
                        } else {
                            timeShaftItem.setState(-1);
                        }
                        if (map.get("approdate") != null) {
                            timeShaftItem.setTimeStr((String) map.get("approdate"));
                        } else {
                            timeShaftItem.setTimeStr(null);
                        }

                        if (map.get("photo") != null) {
                            timeShaftItem.setPhotoPath((String) map.get("photo"));
                        } else {
                            timeShaftItem.setPhotoPath(null);
                        }
                        if (!TextUtils.isEmpty((String) map.get("content"))) {
                            timeShaftItem.setReplyContent((String) map.get("content"));
                        } else {
                            timeShaftItem.setReplyContent("");
                        }
                        timeShaftItem.setDeleName((String) map.get("name"));

                        approvers.add(timeShaftItem);
                    }
                }

                // Type 1 marks copy entries, with sender, receiver, time and photo each null when
                // missing.
                ArrayList<Map<String, Object>> copyUserList = (ArrayList<Map<String, Object>>) object
                        .get("copyUserList");
                ArrayList<TimeShaftItem> copyUsers = new ArrayList<TimeShaftItem>();
                if (copyUserList != null) {
                    for (int i = 0; i < copyUserList.size(); i++) {
                        TimeShaftItem item = new TimeShaftItem();
                        item.setType(1);
                        map = copyUserList.get(i);

                        if (map.get("copydate") != null) {
                            item.setTimeStr((String) map.get("copydate"));
                        } else {
                            item.setTimeStr(null);
                        }
                        if (map.get("sendername") != null) {
                            item.setDeleName((String) map.get("sendername"));
                        } else {
                            item.setDeleName(null);
                        }
                        if (map.get("recivername") != null) {
                            item.setReceiver((String) map.get("recivername"));
                        } else {
                            item.setReceiver(null);
                        }
                        if (map.get("photo") != null) {

                            item.setPhotoPath((String) map.get("photo"));
                        } else {
                            item.setPhotoPath(null);
                        }
                        copyUsers.add(item);
                    }
                }
                items = new ArrayList<TimeShaftItem>();
                items.add(creatItem);
                // Merges by getCurMillisecond, taking the approver on ties, and stops early once
                // the current approver returns -1. Example: approvers 100, 300, -1 and copies 200,
                // 400 give A1, C1, A2; then C2 is added and finally A3.
                int approverIndex = 0;
                int copyIndex = 0;
                // 按时间先后合并审批记录与抄送记录
                while (approverIndex < approvers.size() && copyIndex < copyUsers.size()
                        && approvers.get(approverIndex).getCurMillisecond() != -1) {
                    if (approvers.get(approverIndex).getCurMillisecond() <= copyUsers.get(
                            copyIndex).getCurMillisecond()) {
                        items.add(approvers.get(approverIndex));
                        approverIndex++;
                    } else {
                        items.add(copyUsers.get(copyIndex));
                        copyIndex++;
                    }

                }
                // Leftover copy entries go before leftover approvers, so an approver stuck at -1
                // ends up after every copy entry.
                while (copyIndex < copyUsers.size()) {
                    items.add(copyUsers.get(copyIndex));
                    copyIndex++;
                }
                while (approverIndex < approvers.size()) {
                    items.add(approvers.get(approverIndex));
                    approverIndex++;
                }
                // A new adapter on each load replaces the old timeline.
                TimerShaftAdapter adapter = new TimerShaftAdapter(ApplyDetailNewActivity.this,
                        items);
                timerShaftList.setAdapter(adapter);

                // 设置回复栏、下级审批人、抄送人、撤销申请显示或者隐藏
                if (pageFlag.equals("myapprove") || pageFlag.equals("apply")) {
                    // The approver list is searched for the signed-in user; if no entry matches,
                    // the layout keeps the visibility it already had.
                    List<Map> approvalsList = (List) object.get("approverList");
                    SharedPreferences sc = getSharedPreferences("entId", MODE_PRIVATE);
                    // The user id comes from the "entId" preferences; the default "-1" matches no
                    // approver.
                    int id = Integer.parseInt(sc.getString("userId", "-1"));
                    Log.i(TAG, "---userId=" + id);
                    if (approvalsList != null) {
                        for (Map approvals : approvalsList) {
                            int temId = ((Double) approvals.get("userId")).intValue();
                            Log.i(TAG, "id=" + temId);
                            // Only the first matching approver entry counts, because of the break
                            // after the switch.
                            if (temId == id) {
                                // 当前用户为审批人
                                int shenpi = ((Double) approvals.get("state")).intValue();
                                // State 0 shows the reply box, both pickers, accept and refuse;
                                // states 1 and 2 show only copy; other values change nothing.
                                switch (shenpi) {
                                    case 0:
                                        // 处理中
                                        replyApply.setVisibility(View.VISIBLE);
                                        ll_apply_detail_new_copypersion.setVisibility(View.VISIBLE);
                                        ll_apply_detail_new_nextpersion.setVisibility(View.VISIBLE);
                                        copy.setVisibility(Button.GONE);
                                        guidang.setVisibility(Button.GONE);
                                        accept.setVisibility(View.VISIBLE);
                                        refuse.setVisibility(View.VISIBLE);
                                        cancelGuidang.setVisibility(View.GONE);
                                        cancelApply.setVisibility(Button.GONE);
                                        break;
                                    case 1:
                                        replyApply.setVisibility(View.GONE);
                                        ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                                        ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                                        copy.setVisibility(Button.VISIBLE);// 可见能重新抄送
                                        guidang.setVisibility(Button.GONE);
                                        accept.setVisibility(View.GONE);
                                        refuse.setVisibility(View.GONE);
                                        cancelGuidang.setVisibility(View.GONE);
                                        cancelApply.setVisibility(Button.GONE);
                                        break;
                                    case 2:
                                        replyApply.setVisibility(View.GONE);
                                        ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                                        ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                                        copy.setVisibility(Button.VISIBLE);
                                        guidang.setVisibility(Button.GONE);
                                        accept.setVisibility(View.GONE);
                                        refuse.setVisibility(View.GONE);
                                        cancelGuidang.setVisibility(View.GONE);
                                        cancelApply.setVisibility(Button.GONE);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                        }
                    }

                } else if (pageFlag.equals("myapply")) {

                    replyApply.setVisibility(View.GONE);
                    // "myapply" branches on approvalstate: 0 shows copy, plus cancel only while
                    // isapprove is 0; 1 and 2 show copy and guidang.
                    if (((Double) oneApplyMap.get("approvalstate")).intValue() == 0) {
                        // 处理中

                        replyApply.setVisibility(View.GONE);
                        ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                        ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                        copy.setVisibility(Button.VISIBLE);
                        guidang.setVisibility(Button.GONE);
                        accept.setVisibility(View.GONE);
                        refuse.setVisibility(View.GONE);
                        cancelGuidang.setVisibility(View.GONE);

                        // 还未被审批时可以撤销申请
                        if (((Double) oneApplyMap.get("isapprove")).intValue() == 0) {
                            cancelApply.setVisibility(Button.VISIBLE);
                        } else {
                            cancelApply.setVisibility(Button.GONE);
                        }
                    } else if (((Double) oneApplyMap.get("approvalstate")).intValue() == 1) {
                        replyApply.setVisibility(View.GONE);
                        ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                        ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                        copy.setVisibility(Button.VISIBLE);
                        guidang.setVisibility(Button.VISIBLE);
                        accept.setVisibility(View.GONE);
                        refuse.setVisibility(View.GONE);
                        cancelGuidang.setVisibility(View.GONE);
                        cancelApply.setVisibility(Button.GONE);
                    } else if (((Double) oneApplyMap.get("approvalstate")).intValue() == 2) {
                        replyApply.setVisibility(View.GONE);
                        ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                        ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                        copy.setVisibility(Button.VISIBLE);
                        guidang.setVisibility(Button.VISIBLE);
                        accept.setVisibility(View.GONE);
                        refuse.setVisibility(View.GONE);
                        cancelGuidang.setVisibility(View.GONE);
                        cancelApply.setVisibility(Button.GONE);
                    }
                } else if (pageFlag.equals("copy")) {
                    // 抄送转审
                    replyApply.setVisibility(View.GONE);
                    // A "copy" page shows no action button at all; "ygd" shows only the
                    // cancel-guidang button.
                    ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                    ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                    copy.setVisibility(Button.GONE);
                    guidang.setVisibility(Button.GONE);
                    accept.setVisibility(View.GONE);
                    refuse.setVisibility(View.GONE);
                    cancelGuidang.setVisibility(View.GONE);
                    cancelApply.setVisibility(Button.GONE);
                } else if (pageFlag.equals("ygd")) {
                    // 已归档页面
                    replyApply.setVisibility(View.GONE);
                    ll_apply_detail_new_nextpersion.setVisibility(View.GONE);
                    ll_apply_detail_new_copypersion.setVisibility(View.GONE);
                    copy.setVisibility(Button.GONE);
                    guidang.setVisibility(Button.GONE);
                    accept.setVisibility(View.GONE);
                    refuse.setVisibility(View.GONE);
                    cancelGuidang.setVisibility(View.VISIBLE);// 设置归档撤销显示
                    cancelApply.setVisibility(Button.GONE);
                }

                // A time in the "yyyy-MM-dd'T'HH:mm:ss" pattern is cut to its date part for
                // display; if parsing fails, applyTime keeps its earlier text.
                if (!TextUtils.isEmpty((String) oneApplyMap.get("datetime"))) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss");
                    Date date1 = null;
                    try {
                        date1 = sDateFormat.parse((String) oneApplyMap.get("datetime"));
                        applyTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(date1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // A false "result" from the server shows the same toast as a failed request.
                Toast.makeText(ApplyDetailNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
