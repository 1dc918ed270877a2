/*
 * Shows one contact's details and links to the sign-in and attendance screens. onCreate reads the
 * userId extra and the stored entId, wires the views in initView, then starts loadContactor on a
 * background thread. That thread copies the matching addresslist row into the shared oneuser and
 * posts a Bundle to handler. The handler runs on the main thread and fills the name, sex icon,
 * phone, email, photo and birthday views. The network-failure flags the handler also reads are
 * posted by GetDataTask, which asks the server for the user's sign-in records and parses the reply
 * into CheckWorkItem objects.
 */
package com.pridelia.mb.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.activity.AttendanceStatisticActivity;
import com.pridelia.mb.activity.SignInActivity;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.checkwork.CheckWorkItem;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.main.Welcome;
import com.pridelia.mb.utils.DBManager;
import com.pridelia.mb.utils.DateUtil;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.RoundImageView;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.saas.sys.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 *有关联系人的页面
 */
public class ContactorActivity extends BaseActivity {

    private static final String TAG = ContactorActivity.class.getName();
    Context context;
    private List<CheckWorkItem> checkWorkList;
    private BaseAdapter mAdapter;
    Dialog mLoading;
    String entId;
    /**
     * Stays -1 when the userId extra is missing or not a number, and the database lookup then runs
     * with -1.
     */
    private int userId = -1;
    private Map userInfo;
    /**
     * One holder for the whole screen, filled by initView. handleMessage dereferences its views,
     * so initView must run before the loader thread is started.
     */
    private ViewHolder viewHolder = new ViewHolder();

    private class ViewHolder {
        TextView userName;
        ImageView sex;
        TextView email;
        TextView mobile;
        RoundImageView userimage;
        ImageButton imageButton; //呼叫
        ImageButton message; //发送短信
        TextView birth;   //生日
        ImageView birthCrown;
        TextView birthText;
        TextView btn_sign_hostorylist;//签到记录
        RelativeLayout ll_sign_hostorylist;
        RelativeLayout rl_todaysign_list;//去签到
    }

    /**
     * Written by the loader thread and read by handleMessage only after that thread's message
     * arrives, so the view code sees the User as the thread left it.
     */
    private User oneuser = new User();
    /**
     * Pattern for parsing stored birth strings and for comparing birthdays by whole days;
     * formatting a Date with it drops the time of day.
     */
    final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread, and handleMessage may touch views. Each sender in this class sets
     * one flag (NetError, timeout, otherException or load), and the if-chain acts on the first one
     * that is true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            if (bundle.getBoolean("NetError")) {
                Toast.makeText(getApplicationContext(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
            } else if (bundle.getBoolean("timeout")) {
                Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
            } else if (bundle.getBoolean("otherException")) {
                Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
            } else if (
                    bundle.getBoolean("load")
                    ) {
                // Pronoun for the birthday greeting. It stays empty, and no sex icon is set, when
                // the sex char is neither '0' nor '1'.
                String ta = "";
                viewHolder.userName.setText(oneuser.getName());
                if (oneuser.getSex() == '0') {
                    viewHolder.sex.setBackgroundResource(R.drawable.male);
                    ta = "他";
                } else if (oneuser.getSex() == '1') {
                    viewHolder.sex.setBackgroundResource(R.drawable.female);
                    ta = "她";
                }
                String mobile = oneuser.getMoblePhone();
                if (mobile != null && !"".equals(mobile)) {
                    viewHolder.mobile.setText(mobile);
                    viewHolder.imageButton.setVisibility(View.GONE);
                    viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // ACTION_CALL places the call directly. Tapping the number text below
                            // uses ACTION_DIAL instead, which only opens the dialer with the
                            // number filled in.
                            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + viewHolder.mobile.getText().toString()));
                            startActivity(i);

                        }
                    });
                    viewHolder.mobile.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + viewHolder.mobile.getText().toString()));
                            startActivity(i);

                        }
                    });
                    viewHolder.message.setVisibility(View.GONE);
                    viewHolder.message.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The smsto: URI and the address extra both take the number back from
                            // the text view, so they match what is displayed.
                            Uri smsToUri = Uri.parse("smsto:" + viewHolder.mobile.getText().toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                            intent.putExtra("address", viewHolder.mobile.getText().toString());
                            intent.setType("vnd.android-dir/mms-sms");
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.mobile.setText("无");
                }
                String email = oneuser.getEmail();
                if (email != null && !"".equals(email)) {
                    viewHolder.email.setText(email);
                } else {
                    viewHolder.email.setText("无");
                }

                String imgId = oneuser.getPhoto();
                // Missing photo ids and ids whose file format is ico both fall back to the default
                // avatar; other ids go to ImageLoader with thumbnails turned off.
                if (imgId != null && !"".equals(imgId) && !FileUtils.getFileFormat(imgId).equals("ico")) {
                    /**
                     * 使用线程加载图片
                     */
                    ImageLoader imageLoader = new ImageLoader(getApplication());
                    imageLoader.setThumbnail(false);
                    imageLoader.loadImage(imgId, viewHolder.userimage);
                } else {
                    viewHolder.userimage.setBackgroundResource(R.drawable.iconfont_touxiang);
                }

                Date birthday1 = oneuser.getBirth();
                if (birthday1 != null && !"".equals(birthday1)) {
                    String birthStr = dateFormat2.format(birthday1);
                    // The text shown drops the year: for a yyyy-MM-dd string only the MM-dd after
                    // the first dash is kept.
                    int index = birthStr.indexOf("-");

                    viewHolder.birth.setText(birthStr.substring(index + 1));
                    String today = dateFormat2.format(new Date());
                    Date nowdate = null;
                    Date birthday = null;

                    // Finds the next birthday by joining the month-day part, dash included, to
                    // this year, then moving it to next year if it is already past. A birth ending
                    // -05-10 seen on -05-08 gives a date two days ahead, so day is 2 and the crown
                    // shows with a two-day greeting. Seen on -05-12, it moves to next year, day is
                    // far above 3, and nothing is shown.
                    int dashIndex = birthStr.indexOf("-");
                    String monthDay = birthStr.substring(dashIndex);
                    String year = today.substring(0, 4);
                    String birthTime = year + monthDay;

                    try {

                        nowdate = dateFormat2.parse(today);
                        birthday = dateFormat2.parse(birthTime);
                        if (birthday.before(nowdate)) {
                            birthday = dateFormat2.parse((Integer.parseInt(year) + 1) + monthDay);
                        }
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                    if (birthday.after(nowdate)) {
                        // Both dates are midnight values from the same format, so dividing the gap
                        // by 86,400,000 ms gives whole days.
                        Long day = (birthday.getTime() - nowdate.getTime()) / (24 * 60 * 60 * 1000);
                        if (day > 3) {
                            System.out.println("相差天数" + day);

                        } else if (day <= 3 && day > 0) {
                            viewHolder.birthCrown.setBackgroundResource(R.drawable.crown);
                            viewHolder.birthCrown.setVisibility(View.VISIBLE);
                            viewHolder.birthText.setText(day + "天后生日,快为" + ta + "送上生日祝福吧~");
                        }
                    } else if (birthday.equals(nowdate)) {
                        viewHolder.birthCrown.setBackgroundResource(R.drawable.crown);
                        viewHolder.birthCrown.setVisibility(View.VISIBLE);
                        viewHolder.birthText.setText("今天生日,快为" + ta + "送上生日祝福吧~");
                    }
                } else {
                    viewHolder.birth.setText("无");
                }
            } else if (bundle.containsKey("load")) {
                Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * 加载联系人的线程
     */
    class loadContactor implements Runnable {

        /**
         * Runs off the main thread. It only fills oneuser and reports success or failure through
         * handler, and leaves all view work to handleMessage.
         */
        @Override
        public void run() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            DBManager dm = DBManager.getInstance(getApplicationContext());
            dm.open();
            Cursor cursor = null;
            try {
                // findById is given the addresslist table, the userId key column and value, and
                // the columns to read. The getInt/getString indexes below follow this column
                // order.
                cursor = dm.findById("addresslist", "userId", userId,
                        new String[]{"userId", "name", "moblePhone", "email", "sex", "photo", "birth"
                        });
                cursor.moveToFirst();
                // If several rows match, each overwrites oneuser and the last row wins. If none
                // match, the loop never runs, load is still true, and the screen shows the empty
                // User.
                while (!cursor.isAfterLast()) {
                    oneuser.setUserId(cursor.getInt(0));
                    oneuser.setName(cursor.getString(1));
                    oneuser.setMoblePhone(cursor.getString(2));
                    oneuser.setEmail(cursor.getString(3));
                    // A null or empty sex column throws here; the outer catch turns that into
                    // load=false and a failure toast.
                    oneuser.setSex(cursor.getString(4).charAt(0));
                    oneuser.setPhoto(cursor.getString(5));

                    if (cursor.getString(6) != null && !"".equals(cursor.getString(6))) {
                        try {
                            Date birthday = dateFormat2.parse(cursor.getString(6));
                            oneuser.setBirth(birthday);
                        } catch (ParseException e) {
                            e.printStackTrace();

                        }
                    } else {
                        // An empty birth column clears the date, so the handler shows 无. A birth
                        // string that fails to parse leaves the earlier value in place.
                        oneuser.setBirth(null);
                    }

                    cursor.moveToNext();
                }
                bundle.putBoolean("load", true);
                msg.setData(bundle);

            } catch (Exception e) {
                e.printStackTrace();
                bundle.putBoolean("load", false);
                msg.setData(bundle);

            } finally {
                // The cursor and database are released on both the success and failure paths
                // before the message is sent.
                if (cursor != null) {
                    cursor.close();
                }
                dm.close();
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactor_detail);
        context = this;
        mLoading = LoadingDialog.createLoadingDialog(context, "加载中");
        // userId arrives as a string extra and is parsed below. entId comes from the entId
        // preferences file and is empty if it was never saved.
        String temp = getIntent().getStringExtra("userId");

        try {
            userId = Integer.parseInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sp1 = getSharedPreferences("entId",
                MODE_PRIVATE);
        entId = sp1.getString("entId", "");
        Log.i(TAG, "userid=" + userId + ",entId=" + entId);
        initView();
        // Started after initView so the handler's view references are set when the loader's
        // message arrives.
        new Thread(new loadContactor()).start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        backAnim();
    }

    private void initView() {
        commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
        commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        commonTitleBarView.setLeftText("用户信息");
        commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactorActivity.this.onBackPressed();
            }
        });
        viewHolder.userName = (TextView) findViewById(R.id.userName);
        viewHolder.sex = (ImageView) findViewById(R.id.sex);
        viewHolder.email = (TextView) findViewById(R.id.email);
        viewHolder.mobile = (TextView) findViewById(R.id.mobile);
        viewHolder.imageButton = (ImageButton) findViewById(R.id.phone);
        viewHolder.message = (ImageButton) findViewById(R.id.message);
        viewHolder.userimage = (RoundImageView) findViewById(R.id.userimage);
        viewHolder.birth = (TextView) findViewById(R.id.birth);
        viewHolder.birthCrown = (ImageView) findViewById(R.id.birthCrown);
        viewHolder.birthText = (TextView) findViewById(R.id.birthText);
        viewHolder. ll_sign_hostorylist= (RelativeLayout) findViewById(R.id.ll_sign_hostorylist);
        viewHolder. rl_todaysign_list= (RelativeLayout) findViewById(R.id.rl_todaysign_list);
        viewHolder.btn_sign_hostorylist= (TextView) findViewById(R.id.btn_sign_hostorylist);

        /**
         *去签到
         */
        viewHolder.rl_todaysign_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons use the same gate. With no network it shows a toast. With an empty
                // JSESSIONID in the cookie preferences it sends the user to Welcome and closes
                // this screen. Otherwise it opens the target activity.
                if (!NetWorkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ContactorActivity.this, "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sp = getSharedPreferences("cookie", MODE_PRIVATE);
                    String session_id = sp.getString("JSESSIONID", "");
                    if (TextUtils.isEmpty(session_id)) {
                        Intent intent = new Intent(context, Welcome.class);
                        context.startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(ContactorActivity.this, SignInActivity.class);
                        startActivity(intent);
                        intoAnim();
                    }
                }
            }
        });


        // Same checks as the sign-in button, but this one opens the attendance statistics screen.
        viewHolder.ll_sign_hostorylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!NetWorkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(ContactorActivity.this, "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sp = getSharedPreferences("cookie", MODE_PRIVATE);
                    String session_id = sp.getString("JSESSIONID", "");
                    if (TextUtils.isEmpty(session_id)) {
                        Intent intent = new Intent(context, Welcome.class);
                        context.startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(ContactorActivity.this, AttendanceStatisticActivity.class);
                        startActivity(intent);
                        intoAnim();
                    }
                }

            }
        });
    }

    public void toback(View view) {
        finish();
    }

    /**
     * 加载签到记录
     */
    private class GetDataTask extends AsyncTask<Object, Void, Object> {
        private String flag;

        @Override
        protected Object doInBackground(Object... params) {
            Map<String, Object> result = null;
            if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("NetError", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                result = new HashMap<String, Object>();

                SharedPreferences sp = getSharedPreferences("cookie", MODE_PRIVATE);
                String session_id = sp.getString("JSESSIONID", "");
                HttpClient httpClient = new DefaultHttpClient();

                // Only the connection timeout is set, at 5 seconds; hitting it ends up in the
                // timeout flag below.
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
                HttpPost httppost = new HttpPost("https://saas-host.example/saas/moble/queryAttList.action");
                // The session is passed by hand as a JSESSIONID cookie taken from the cookie
                // preferences.
                httppost.setHeader("Cookie", "JSESSIONID=" + session_id);

                HttpResponse response;
                try {

                    List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
                    params1.add(new BasicNameValuePair("userId", userId + ""));
                    params1.add(new BasicNameValuePair("entId", entId));
                    // currentTime also uses dashes in its time part, HH-mm-ss.
                    params1.add(new BasicNameValuePair("currentTime", DateUtil.getFromatCurrentDate("yyyy-MM-dd HH-mm-ss")));//当前时间
                    httppost.setEntity(new UrlEncodedFormEntity(params1,
                            "utf-8"));
                    response = httpClient.execute(httppost);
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
                    // Unlike the timeout path, this returns the empty map, so onPostExecute also
                    // shows its load-failure toast.
                    return result;
                }

                // Any status other than 200 is reported as result false without reading the body.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String jsonStr = null;
                    try {
                        jsonStr = EntityUtils.toString(response.getEntity(),
                                "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put("result", false);
                        return result;
                    }
                    //反序列化
                    Gson gson = new Gson();
                    Map<String, Object> map = null;
                    Boolean success = false;
                    try {
                        map = gson.fromJson(
                                jsonStr,
                                new TypeToken<Map<String, ?>>() {
                                }.getType());
                        // The reply is read as a JSON object whose result field is a boolean. If
                        // parsing throws, success keeps its false value and the task reports
                        // result false.
                        success = (Boolean) map.get("result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 服务器返回 result 为 true 时取出数据
                    if (success) {
                        // object is read as a JSON object, which Gson turns into a Map.
                        Map comObj = (Map<String, Object>) map.get("object");
                        result.put("result", true);
                        result.put("object", comObj);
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
        protected void onPostExecute(Object result) {

            mLoading.dismiss();

            // A null result means the handler has already reported the network error or timeout,
            // so nothing more is shown here.
            if (result != null) {
                // 返回的值解析成map对象
                Map<String, Object> resultMap = (Map<String, Object>) result;
                Boolean success = (Boolean) resultMap.get("result");
                if (success != null && success) {
                    Map comObj = (Map<String, Object>) resultMap.get("object");
                    // Each attList entry needs locx, locy, signAddress and signTime, whose
                    // toString values fill the item. name is joined into the content text, and
                    // picUrl is optional.
                    List attlist = (List) comObj.get("attList");// 签到记录

                    List<CheckWorkItem> newList = new ArrayList<CheckWorkItem>();
                    if (attlist != null && attlist.size() > 0) {
                        Iterator iterator = attlist.iterator();
                        while (iterator.hasNext()) {
                            CheckWorkItem cwi = new CheckWorkItem();
                            Map map = (Map) iterator.next();
                            cwi.setLocx(map.get("locx").toString());
                            cwi.setLocy(map.get("locy").toString());
                            cwi.setContent("签到人-" + map.get("name") + ":" + map.get("signAddress").toString());
                            cwi.setDate(map.get("signTime").toString());
                            if (map.get("picUrl") != null) {
                                cwi.setImgsrc(map.get("picUrl").toString());
                            }
                            newList.add(cwi);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
