/*
 * Shows one contact's details from the local address list, looked up by the userId string passed
 * in the launching intent. onCreate parses that id, binds the views, then starts a loadContactor
 * worker thread. The worker queries the addresslist table and copies each column into the
 * activity's string and int fields. It then posts a message to the handler, which runs on the main
 * thread and copies those fields into the views, using a default photo, blank text or the "无"
 * placeholder for empty values. These fields are the state shared between the worker and the
 * handler.
 */
package com.pridelia.mb.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.utils.DBManager;
import com.pridelia.mb.utils.MyImageLoader;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

public class OneContactorDeatailActivity extends BaseActivity{
	ImageView ci_activty_onecontactordeatil_photo;
	TextView tv_activity_onecontactordetail_name,tv_activity_onecontactordetail_deapart,
			tv_activity_onecontactordetail_job,tv_activity_onecontactordetail_mobile,tv_activity_onecontactordetail_phone,
			tv_activity_onecontactordetail_email;
	private ImageView	img_activity_onecontactordetail_sex;
	String photoUrl="";
	String userName ="" ;
	String depart="";
	String job="";
	String moble="";
	String phone="";
	String emails="";
	/**
	 * Gender code from the sex column: 0 shows the male icon, 1 the female icon, and any other
	 * value, including the -1 set for an empty column, hides the icon.
	 */
	int sex ;
	/**
	 * Stays -1 when the intent's userId extra is missing or not numeric, because onCreate only
	 * logs the parse failure.
	 */
	Integer userId = -1;
	String entId ="";
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views, which the worker thread must not do.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The error flags are checked first and in this order; only when none is set does the
			// load flag decide whether the views are filled.
			if(bundle.getBoolean("NetError")){ 
					Toast.makeText(getApplicationContext(), "连接失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
			}else if(bundle.getBoolean("timeout")){
					Toast.makeText(getApplicationContext(), "连接超时,请稍等片刻!", Toast.LENGTH_SHORT).show();
			}else if(bundle.getBoolean("otherException")){
					Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
			}else{ 
				/**
				 * 展示联系人详细信息
				 */
				if(bundle.getBoolean("load")){
					// A stored photo value is a relative path appended to a fixed image host; with
					// no path, the bundled default photo is decoded instead.
					if(!TextUtils.isEmpty(photoUrl)){	
						MyImageLoader myImageLoder = MyImageLoader.getInstance();
						myImageLoder.loadImage("http://images.example/saas/"+photoUrl, ci_activty_onecontactordeatil_photo, true);
					}else{
						ci_activty_onecontactordeatil_photo.	setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
					}
					if(!TextUtils.isEmpty(userName)){
						tv_activity_onecontactordetail_name.setText(userName);
					}
					else{
						tv_activity_onecontactordetail_name.setText("");
					}
					if(!TextUtils.isEmpty(depart)){
						tv_activity_onecontactordetail_deapart.setText(depart);
					}
					else{
						tv_activity_onecontactordetail_deapart.setText("");
					}
					if(!TextUtils.isEmpty(job)){
						tv_activity_onecontactordetail_job.setText(job);
					}
					else{
						tv_activity_onecontactordetail_job.setText("");
					}
					// Name, department and job fall back to blank text, while mobile, phone and
					// email fall back to the "无" placeholder.
					if(!TextUtils.isEmpty(moble)){
						tv_activity_onecontactordetail_mobile.setText(moble);
					}
					else{
						tv_activity_onecontactordetail_mobile.setText("无");
					}
					if(!TextUtils.isEmpty(phone)){
						tv_activity_onecontactordetail_phone.setText(phone);
					}
					else{
						tv_activity_onecontactordetail_phone.setText("无");
					}
					if(!TextUtils.isEmpty(emails)){
						tv_activity_onecontactordetail_email.setText(emails);
					}
					
					else{
						tv_activity_onecontactordetail_email.setText("无");
					}
					/**
					 * 设置性别
					 */
					if(sex == 0){
						img_activity_onecontactordetail_sex.setVisibility(View.VISIBLE);
						img_activity_onecontactordetail_sex.setBackgroundResource(R.drawable.male);
					}else if(sex == 1){
						img_activity_onecontactordetail_sex.setVisibility(View.VISIBLE);
						img_activity_onecontactordetail_sex.setBackgroundResource(R.drawable.female);
					}else{
						img_activity_onecontactordetail_sex.setVisibility(View.GONE);
					}
				}
			}//更新主界面
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onecontactordetail);
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.common_title_bar);
		commonTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
				View.GONE, View.GONE, View.GONE);
		commonTitleBarView.setLeftText(R.string.userinfo);
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						backAnim();
					}
				});
		//通信录传入的用户ID
		String temp = getIntent().getStringExtra("userId");
		try{
			userId = Integer.parseInt(temp);
		}catch(Exception e){
			e.printStackTrace();
		}		

		entId = getSharedPreferences("entId", Context.MODE_PRIVATE).getString("entId","");
		Log.i(TAG, "userid="+userId	+	",entId="	+	entId);
		// Views must be bound before the worker starts, because its message leads the handler to
		// write into them.
		initView();
		//根据联系人ID，从数据库中获取联系人信息,并且展示
		new Thread(new loadContactor()).start();
	}
	
	/**
	 * 读取数据库 - 展示联系人信息
	 */
	class loadContactor implements Runnable{
		/**
		 * Runs off the main thread: it reads the database, stores the results in the activity
		 * fields, then hands over to the handler.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			//根据 userId 查询数据
			DBManager dm = DBManager.getInstance(getApplicationContext());
			dm.open();
			Cursor cursor = null;
			try{
				// Column indexes below follow this projection order: 0 name, 1 moblePhone, 2
				// telephone, 3 email, 4 photo, 5 rolename into job, 6 orgname into depart, 7 sex.
				cursor = dm.findById("addresslist", "userId", userId, new String[]{"name","moblePhone","telephone","email","photo","rolename","orgname","sex"});
				cursor.moveToFirst();
				// Each matching row overwrites the fields, so with several rows the last one wins;
				// with no row the loop body never runs and the fields keep their prior values.
				while (!cursor.isAfterLast()) {
					if(!TextUtils.isEmpty(cursor.getString(0))){
						userName = cursor.getString(0);
						System.out.println("userName="	+	userName);
					}else{
						userName = "";
					}
					if(!TextUtils.isEmpty(cursor.getString(1))){
						moble = cursor.getString(1);
						System.out.println("userName="	+	userName);
					}else{
						moble = "";
					}
					if(! TextUtils.isEmpty(cursor.getString(2))){
						phone = cursor.getString(2);
					}else{
						phone = "";
					}
					if(!TextUtils.isEmpty(cursor.getString(3))){
						emails = (cursor.getString(3));
					}else{
						emails = "";
					}
					if(!TextUtils.isEmpty(cursor.getString(4))){
						photoUrl =(cursor.getString(4));
					}else{
						photoUrl = "";
					}
					if(!TextUtils.isEmpty(cursor.getString(5))){
						job = (cursor.getString(5));
					}else{
						job = "";
					}
					if(!TextUtils.isEmpty(cursor.getString(6))){
						depart = (cursor.getString(6));
					}else{
						depart = "";
					}
					if(!TextUtils.isEmpty(cursor.getString(7))){
						// The sex column is read as text and parsed; a non-numeric value throws
						// and drops into the catch below.
						sex = Integer.parseInt(cursor.getString(7));
					}else{
						sex = -1;
					}
					cursor.moveToNext();
				}
				bundle.putBoolean("load", true);
				msg.setData(bundle);
			}catch(Exception e){
				e.printStackTrace();
				bundle.putBoolean("load",false);
			}finally{
				if(cursor != null){
					cursor.close();
				}
				dm.close();
			}
			//联系人信息设置完成，发送消息到handler，更新主界面状态
			handler.sendMessage(msg);
		}
	}
	
	private void initView(){
		img_activity_onecontactordetail_sex = (ImageView) findViewById(R.id.img_activity_onecontactordetail_sex);
		ci_activty_onecontactordeatil_photo = (ImageView) findViewById(R.id.ci_activty_onecontactordeatil_photo);
		tv_activity_onecontactordetail_name = (TextView) findViewById(R.id.tv_activity_onecontactordetail_name);
		tv_activity_onecontactordetail_deapart = (TextView) findViewById(R.id.tv_activity_onecontactordetail_deapart);
		tv_activity_onecontactordetail_job = (TextView) findViewById(R.id.tv_activity_onecontactordetail_job);
		tv_activity_onecontactordetail_mobile = (TextView) findViewById(R.id.tv_activity_onecontactordetail_mobile);
		tv_activity_onecontactordetail_phone = (TextView) findViewById(R.id.tv_activity_onecontactordetail_phone);
		tv_activity_onecontactordetail_email = (TextView) findViewById(R.id.tv_activity_onecontactordetail_email);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		backAnim();
	}

}
