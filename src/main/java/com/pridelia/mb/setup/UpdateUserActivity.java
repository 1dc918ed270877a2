/*
 * Shows one user's profile in a form, lets the user edit it and posts the changes back. On start,
 * a worker fetches the user record and the first Handler fills the widgets from the reply's
 * "object" map. The save button validates the fields, builds a parameter map and posts it. When an
 * avatar was cropped, the file is attached, and the second Handler closes the loading dialog and
 * finishes on success. Avatar changes run through chained activity results: the gallery (5) or the
 * camera (6) feeds the crop screen (7), whose returned path is kept in the path field that
 * saveSubListener later reads.
 */
package com.pridelia.mb.setup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.activity.BindPhoneNumberActivity;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.custom.CustomDialog;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.net.ThreadPoolUtils;
import com.pridelia.mb.thread.HttpPostThread;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.Constant;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.utils.ValidateUtils;
import com.pridelia.mb.view.CommonTitleBarView;
import com.pridelia.mb.view.ModifyAvatarDialog;
import com.pridelia.mb.view.circularimage.CircularImage;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.pridelia.mb.widget.selectphoto.CropImageActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity whose fields hold the form widgets, the last parsed server replies and the state shared
 * between the avatar pick, crop and save steps.
 */
public class UpdateUserActivity extends BaseActivity {

    private EditText account, username, orgname, zhiwu, mail, myHomeUrl;
    private TextView phone, birth;
    private CircularImage userimage1;
    private RadioButton boy, girl;
    private ImageButton back_btn;
    private LinearLayout save;
    /**
     * Parsed getOneUser reply; the profile values sit under its "object" key.
     */
    private Map oneUserinfo = null;
    /**
     * Set to "boy" or "girl" from the radio buttons on each save click; empty until then.
     */
    private String sex = "";
    /**
     * Parsed updateUser reply, read only for its "msg" and "result" entries.
     */
    private Map msgResult = null;
    private FrameLayout upImage;
    private String TAG_FLAG = "checkwork";
    /**
     * Request code for BindPhoneNumberActivity; onActivityResult matches it to copy the new number
     * into the phone field.
     */
    private static int FLAG_CHANGE_PHONENUMBER = 101;//修改绑定手机号标示
    public static final int RESULT__TAKE_IMAGE = 1;// 拍照
    public static final int RESULT_SELECT_IMAGE = 2;// 本地选择
    public Bitmap bitmap;
    private Dialog mLoading;
    /**
     * year to min are captured once in onCreate and used only as the starting position of the date
     * wheel.
     */
    int year;
    int month;
    int day;
    int hour;
    int min;
    WheelMain wheelMain;
    /**
     * Four-digit current year; formatter and curDate are built when the activity object is
     * created, so this is the year at creation.
     */
    String yyyy = null;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
    Date curDate = new Date(System.currentTimeMillis());
    /**
     * Parses the server's birth value, e.g. "1990-05-12T00:00:00", which dateFormat2 then shows as
     * "1990-05-12".
     */
    final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateuser);
        // initView must run before initEvent, because initEvent attaches listeners to save,
        // userimage1 and birth, which initView looks up.
        initView();
        yyyy = formatter.format(curDate);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        initEvent();

        // When offline, no request is made; a NetError message goes through the same handler so
        // the failure toast shows and the form stays empty.
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            final String url = "https://api.example/saas/moble/getOneUser.action";
            // No parameters are sent; the handler expects the reply body as a String in msg.obj,
            // or null when the request failed.
            ThreadPoolUtils.execute(new HttpPostThread(handler, url, null, this));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; backAnim then plays the exit
        // animation for both the title-bar and the hardware back paths.
        super.onBackPressed();
        finish();
        backAnim();
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the activity (the main
     * thread) and may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getBoolean returns false when the key is absent, so ordinary worker replies take the
            // else branch.
            boolean neterror = msg.getData().getBoolean("NetError");
            if (neterror) {//网络连接错误
                CommUtils.showToast("连接失败:\n" + "1.请检查您的网络连接.\n2.请联系我们!");
            } else {
                if (msg.obj != null) {
                    Gson gson = new Gson();
                    // Gson turns nested JSON objects into maps under this TypeToken, which is why
                    // "object" can be cast to Map.
                    oneUserinfo = gson.fromJson((String) msg.obj, new TypeToken<Map<String, ?>>() {
                    }.getType());

                    Map oneUserinfoMap = (Map) oneUserinfo.get("object");
                    String filePath = (String) oneUserinfoMap.get("photo");

                    // A null or empty photo path falls back to the built-in avatar drawable
                    // instead of a network load.
                    if (filePath != null && !"".equals(filePath)) {
                        imageLoader = new ImageLoader(getApplication());
                        imageLoader.setThumbnail(false);
                        imageLoader.loadImage(filePath, userimage1);
                    } else {
                        userimage1.setImageResource(R.drawable.iconfont_touxiang);
                    }
                    account.setText((String) oneUserinfoMap.get("account"));
                    username.setText((String) oneUserinfoMap.get("name"));
                    // Any value other than "男", including null, checks the girl button.
                    String str = (String) oneUserinfoMap.get("sex");
                    if ("男".equals(str)) {
                        boy.setChecked(true);
                    } else {
                        girl.setChecked(true);
                    }
                    orgname.setText((String) oneUserinfoMap.get("orgname"));
                    zhiwu.setText((String) oneUserinfoMap.get("rolename"));
                    phone.setText((String) oneUserinfoMap.get("moblePhone"));
                    mail.setText((String) oneUserinfoMap.get("email"));
                    myHomeUrl.setText((String) oneUserinfoMap.get("myHomeUrl"));
                    String birthday = (String) oneUserinfoMap.get("birth");
                    // A birth value that fails to parse only prints a stack trace and leaves the
                    // field's previous text; null or empty clears it.
                    if(birthday!=null&&!"".equals(birthday)){
                        try {
                            Date formatTime = dateFormat1.parse(birthday);
                            birth.setText(dateFormat2.format(formatTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        birth.setText("");
                    }

                } else
                    CommUtils.showToast("连接失败!");
            }
        }
    };

    public void initView() {
        commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
        commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        commonTitleBarView.setLeftText(R.string.updateuser);
        // Routes the title bar's back area through onBackPressed, so it finishes and animates the
        // same way as the hardware key.
        commonTitleBarView.getLeftClickableArea().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        account = (EditText) findViewById(R.id.account);
        username = (EditText) findViewById(R.id.username);
        boy = (RadioButton) findViewById(R.id.boy);
        girl = (RadioButton) findViewById(R.id.girl);
        orgname = (EditText) findViewById(R.id.orgname);
        zhiwu = (EditText) findViewById(R.id.zhiwu);
        phone = (TextView) findViewById(R.id.phone);
        mail = (EditText) findViewById(R.id.mail);
        myHomeUrl = (EditText) findViewById(R.id.myHomeUrl);
        save = (LinearLayout) findViewById(R.id.save);
        userimage1 = (CircularImage) findViewById(R.id.userimage1);
        birth = (TextView) findViewById(R.id.birth);


        // Keeps the keyboard closed on entry even though the first field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//进入页面时隐藏软键盘

        // The phone field is not typed into; tapping opens BindPhoneNumberActivity with the
        // current trimmed number, and both branches pass that same text, even when it is empty.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateUserActivity.this, BindPhoneNumberActivity.class);
                if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                    intent.putExtra("phoneNumber", phone.getText().toString().trim());
                } else {
                    intent.putExtra("phoneNumber", phone.getText().toString().trim());
                }
                startActivityForResult(intent, FLAG_CHANGE_PHONENUMBER);
            }
        });
    }

    public void initEvent() {
        save.setOnClickListener(new View.OnClickListener() {
            // Per-listener timestamp, updated only after validation passes; e.g. a send at t=10000
            // ms blocks taps until t=15001, while a rejected form can be resubmitted at once.
            long lastClick = 0;

            @Override
            public void onClick(View arg0) {
                //5秒内防止重复提交
                if ((System.currentTimeMillis() - lastClick) <= 5000) {
                    return;
                }
                if (boy.isChecked()) {
                    sex = "boy";
                } else {
                    sex = "girl";
                }
                final String name = username.getText().toString().trim();
                final String telphone = phone.getText().toString().trim();
                final String email = mail.getText().toString().trim();
                final String myurl = myHomeUrl.getText().toString().trim();
                final String birthtime = birth.getText().toString().trim();
                // Checks run in order and only the first failure is toasted; name and phone are
                // required, while email and URL are format-checked only when not empty.
                if (name == null || "".equals(name)) {
                    CommUtils.showToast("姓名不能为空!");
                } else if (telphone == null || "".equals(telphone)) {
                    CommUtils.showToast("电话不能为空!");
                } else if (telphone != null && !ValidateUtils.isPhone(telphone, "MobilePhone")) {
                    CommUtils.showToast("手机号码格式不正确!");
                } else if (!TextUtils.isEmpty(email) && !ValidateUtils.isEmail(email)) {
                    CommUtils.showToast("邮箱格式不正确!");
                } else if (myurl != null && !"".equals(myurl) && !ValidateUtils.isHttpOrHttps(myurl)) {
                    CommUtils.showToast("请输入以http或https开头的正确完整的网址");
                } else {
                    // Keys sent to updateUser; birth may be an empty string if no date was ever
                    // set.
                    Map paramMap = new HashMap();
                    paramMap.put("name", name);//名字
                    paramMap.put("sex", sex);
                    paramMap.put("telphone", telphone);//电话号码
                    paramMap.put("email", email);//邮箱
                    paramMap.put("myurl", myurl);//个人网址
                    paramMap.put("birth", birthtime);//出生日期
                    // The timestamp is taken before the request starts, so the 5-second block also
                    // covers the time spent waiting for the reply.
                    lastClick = System.currentTimeMillis();
                    saveSubListener(paramMap);
                }
            }
        });

        //修改头像
        userimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The dialog's two actions are overridden here; each dismisses the dialog before
                // it starts another activity.
                final ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(context) {
                    @Override
                    public void doGoToImg() { //选择系统图片
                        dismiss();
                        File filePath = new File(clientImgUrlPre);
                        // The image directory is created if needed before the picker opens; if it
                        // cannot be created, nothing happens after the dismiss. The result returns
                        // under code 5.
                        if (filePath.exists() || filePath.mkdirs()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 5);
                        }
                    }

                    @Override
                    public void doGoToPhone() { //拍照
                        dismiss();
                        // Capture is offered only when external storage is mounted; otherwise the
                        // tap does nothing.
                        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        if (sdCardExist) {
                            try {
                                localTempImageFileName = "";
                                // A new name is stored in localTempImageFileName so the code-6
                                // result can rebuild the same File; the value must survive until
                                // the camera returns.
                                localTempImageFileName = ImageUtils.getTempFileName() + ".png";
                                File filePath = new File(clientImgUrlPre);
                                if (filePath.exists() || filePath.mkdirs()) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File f = new File(filePath, localTempImageFileName);
                                    Uri u = Uri.fromFile(f);
                                    intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                                    // EXTRA_OUTPUT makes the camera write the full image to that
                                    // file, so the code-6 branch reads the file rather than the
                                    // returned Intent.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                    startActivityForResult(intent, 6);
                                }
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "未找到相机应用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };

                AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                // The second argument true makes 25 a size in dip; together with the alignment
                // span, it centres and enlarges the whole title.
                AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                String dTitle = getString(R.string.gl_choose_title);
                spannable.append(dTitle);
                spannable.setSpan(span, 0, dTitle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(span_size, 0, dTitle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                modifyAvatarDialog.setTitle(spannable);
                modifyAvatarDialog.show();


            }
        });

        //选择出生日期
        birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(UpdateUserActivity.this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(UpdateUserActivity.this);
                // The wheel starts from the time snapshot taken in onCreate, not from the date
                // already shown in birth.
                wheelMain = new WheelMain(timepickerview, 1);
                // The screen height is assigned before initDateTimePicker, which runs next.
                wheelMain.screenheight = screenInfo.getHeight();
                wheelMain.initDateTimePicker(year, month, day, hour, min);
                CustomDialog.Builder builder = new CustomDialog.Builder(UpdateUserActivity.this);
                builder.setTitle("选择日期");
                builder.setContentView(timepickerview);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            // The chosen value becomes the birth text that the save click sends
                            // under the key "birth".
                            birth.setText(wheelMain.getTime());
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Path of the last cropped avatar, set by the code-7 result; saveSubListener uploads it when
     * it is non-empty, and it is never cleared.
     */
    private String path;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are all ignored, which makes the inner resultCode tests
        // always true.
        if (resultCode == RESULT_OK) {
            if (requestCode == FLAG_CHANGE_PHONENUMBER && resultCode == -1) {
                // Expects BindPhoneNumberActivity to return a "phoneNumber" extra; only the field
                // changes here, and the server sees the number at save.
                String newPhone = data.getStringExtra("phoneNumber").toString().trim();
                phone.setText(newPhone);
            }
            if (requestCode == 5 && resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    // A non-empty authority means a content URI, so the DATA column is queried for
                    // a file path; otherwise, such as for a file URI, the URI path is used
                    // directly.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        //查询选择图片
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        //返回 没找到选择图片
                        if (null == cursor) {
                            Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //光标移动至开头 获取图片路径
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // moveToFirst is false for an empty result and index is -1 when the column
                        // is missing; either way the cursor is closed before returning.
                        if (!cursor.moveToFirst() || index < 0) {
                            cursor.close();
                            Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String path = cursor.getString(index);
                        cursor.close();
                        Log.i(TAG, "path=" + path);
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra("path", path);
                        // Both gallery branches pass a filesystem path to the crop screen, whose
                        // result comes back as code 7.
                        startActivityForResult(intent, 7);
                    } else {
                        Log.i(TAG, "path=" + uri.getPath());
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra("path", uri.getPath());
                        startActivityForResult(intent, 7);
                    }
                }
            } else if (requestCode == 6 && resultCode == RESULT_OK) {
                // Rebuilds the capture target from the directory and the name saved in
                // doGoToPhone, since the camera wrote there.
                File f = new File(clientImgUrlPre, localTempImageFileName);
                // 启动图像处理
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("path", f.getAbsolutePath());
                startActivityForResult(intent, 7);
            } else if (requestCode == 7 && resultCode == RESULT_OK) {
                if (data != null) {
                    // Only the preview changes here; the cropped file is sent to the server when
                    // the user next saves.
                    path = data.getStringExtra("path");
                    Log.i(TAG, "截取到的图片路径是 = " + path);
                    userimage1.setImageBitmap(ImageUtils.getBitmapByPath(path));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key so it follows the same finish-and-animate path as the
        // title bar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void saveSubListener(Map paraMap) {
        // The offline case goes to the load handler, not savehandler, so no loading dialog is
        // shown and the toast comes from there.
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            // Kept in mLoading so savehandler can dismiss it whichever way the reply turns out.
            mLoading = LoadingDialog.createLoadingDialog(this, "加载中...");
            mLoading.show();
            final String url = "https://api.example/saas/moble/updateUser.action";
            // With a cropped avatar, the five-argument constructor also receives the image path;
            // otherwise only the fields are posted.
            if (path != null && !"".equals(path)) {
                ThreadPoolUtils.execute(new HttpPostThread(savehandler, url, paraMap, path, this));
            } else {
                ThreadPoolUtils.execute(new HttpPostThread(savehandler, url, paraMap, this));
            }
        }
    }

    private Handler savehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed before any reply is handled, in both the
            // network-error and the normal branch.
            boolean neterror = msg.getData().getBoolean("NetError");
            if (neterror) {//网络连接错误
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                CommUtils.showToast("连接失败:\n" + "1.请检查您的网络连接.\n2.请联系我们!");
            } else {
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                if (msg.obj != null) {
                    Gson gson = new Gson();
                    msgResult = gson.fromJson((String) msg.obj, new TypeToken<Map<String, ?>>() {
                    }.getType());
                    String sm = (String) msgResult.get("msg");
                    // Expects a boolean "result" and a string "msg" in the reply; the msg text is
                    // shown whatever the outcome.
                    boolean tag = (Boolean) msgResult.get("result");
                    // On success, ACTION_SETTINGIMAGHEAD is broadcast before the activity
                    // finishes. On failure, the form stays open, but lastClick still blocks
                    // another save for 5 seconds.
                    if (tag) {
                        Intent intent = new Intent();
                        intent.setAction(Constant.ACTION_SETTINGIMAGHEAD);
                        context.sendBroadcast(intent);
                        UIHelper.ToastMessage(UpdateUserActivity.this, sm);
                        finish();
                        backAnim();
                    } else {
                        UIHelper.ToastMessage(UpdateUserActivity.this, sm);
                    }
                } else {
                    if (mLoading != null) {
                        mLoading.dismiss();
                    }
                    CommUtils.showToast("连接失败!");
                }
            }
        }
    };
}
