/*
 * An attendance check-in screen that centres a map on the user's position from a location client
 * running every second. It lets the user take a photo, pick copy recipients from an organisation
 * tree fetched from the server, and upload a check-in as a multipart POST. The location listener
 * fills the position fields, onActivityResult fills path and bitmap from the camera, and the
 * recipient picker fills checkwork_copy_id; the submit thread then reads all of them. Worker
 * threads report back to the main thread only through copyHandler and handler, using boolean flags
 * in a message Bundle. A recipient must be chosen before submitting, and a location fix must have
 * arrived first.
 */
package com.pridelia.mb.checkwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.utils.CommUtils;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.HttpNode;
import com.pridelia.mb.utils.ImageLoader;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.saas.mainpage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 签到功能.
 *
 */
public class CheckWorkActivity extends Activity {
	private static final String LTAG = CheckWorkActivity.class.getSimpleName();
	private BDLocation location; //定位信息
	private String city;//城市
	private HttpNode httpNode=null;
	private TextView popText; 
	private View viewCache;
	/**
	 * Time of the last accepted tap on the recipient row; taps within 3000 ms of it are ignored,
	 * so only one tree request is in flight per burst of taps.
	 */
	private long lastClick=0;
	private ImageView takePhoto;
	private ImageView locate; //定位按钮
	private ImageView checkwork_list; //考勤列表
	private ImageButton checkback;  //返回
	private TextView ensure; //完成
	private RelativeLayout checkwork_copy; //选择抄送人
	private TextView checkwork_copy_text; //抄送人
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on
	 * RESULT__TAKE_IMAGE and RESULT_SELECT_USER.
	 */
	public static final int RESULT__TAKE_IMAGE = 1;
	public static final int RESULT_SELECT_POI = 2;
	public static final int RESULT_SELECT_USER = 3;
	/**
	 * Static so the file name chosen in takePhoto is still set when onActivityResult rebuilds the
	 * same path under FileUtils.FILE_SDCARD.
	 */
	private static String localTempImageFileName = "";
	private static String clientImgUrlPre = "";
	/**
	 * Absolute path of the captured photo; non-null means the next submit attaches a picture, and
	 * the submit thread sets it back to null after attaching it.
	 */
	private String path;
	/**
	 * Comma-free ID string returned by the user picker under "strIds"; submit refuses to start
	 * while it is null.
	 */
	private String checkwork_copy_id; //抄送人ID
	public static String TAG =  CheckWorkActivity.class.getName();
	/**
	 * Downsampled photo decoded in onActivityResult, later replaced by its watermarked copy on the
	 * submit thread and written back over the photo file.
	 */
	public  Bitmap bitmap;//水印加载
    Dialog mLoading;//等待动画
    	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private NotificationManager mNotificationManager;


	// UI相关
	boolean isFirstLoc = true;// 是否首次定位
	private String poi_result=null;
	/**
	 * Both stay 0.0 until the first fix, so the locate button pans to 0,0 if tapped earlier.
	 */
	private double locx; //纬度
	private double locy; //经度
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Receives a fix roughly once per second because of the 1000 ms scan span set in onCreate.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK has to be initialised before setContentView inflates the layout holding the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.checkwork);
	    mLoading = LoadingDialog.createLoadingDialog(this, "签到中...");
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.checkwork_map);
		checkwork_copy_text=(TextView)findViewById(R.id.checkwork_copy_text);
		checkwork_copy=(RelativeLayout)findViewById(R.id.checkwork_copy);
		locate=(ImageView)findViewById(R.id.request);
		takePhoto=(ImageView)findViewById(R.id.takePhoto);
		checkwork_list=(ImageView)findViewById(R.id.checkwork_list);
		ensure=(TextView)findViewById(R.id.checkwork_enter);
		checkback=(ImageButton)findViewById(R.id.checkwork_back);
		checkwork_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 Intent i=new Intent(CheckWorkActivity.this, CheckWorkListActivity.class);
			 startActivity(i);
			}
		});
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto(); // 拍照
			}
		});
		// Submit checks network and recipient first, then uploads on a worker thread.
		ensure.setOnClickListener(new SubmitListener());
		checkback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    	 finish();
		   }
		});
		checkwork_copy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Debounce: the first tap sets lastClick; another tap 2 s later fails the 3000 ms
				// test and does nothing.
				if((System.currentTimeMillis()-lastClick)>3000){
					lastClick=System.currentTimeMillis();
				if(!NetWorkUtils.isNetworkAvailable(CheckWorkActivity.this)){
					Toast.makeText(CheckWorkActivity.this,  "网络不可用", Toast.LENGTH_SHORT).show();
				    }else{
					copy();
				}
			 }
		   }
		});	
		String serviceName = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager)
        		getSystemService(serviceName);
		mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
      
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			 option.setOpenGps(true);
	         option.setCoorType("bd09ll");     //设置坐标类型
	         // A 1000 ms span keeps the location client reporting repeatedly instead of once, so
	         // position fields stay current until onDestroy stops it.
	         option.setScanSpan(1000); 
	         option.setIsNeedAddress(true);    //设置是否需要地址信息
			mLocClient.setLocOption(option);
			mLocClient.start();
		 locate.setOnClickListener(new View.OnClickListener() {
			 @Override
				public void onClick(View v) {
                // Uses the latest coordinates the listener stored instead of asking the client
                // again.
                LatLng ll = new LatLng(locx, locy);  
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
                mBaiduMap.animateMapStatus(u);  
			 }
		});
	}
	
	 /** 
	 * 功能描述：启动照相 
	 */  
	public void takePhoto() {  
		Intent intent = null;  
		// Without mounted external storage the method returns silently and no camera is opened.
		boolean flag = Environment.getExternalStorageState()  
				.equals(Environment.MEDIA_MOUNTED);  
		try {  
			if (flag == true) {  
				localTempImageFileName = "";  
				clientImgUrlPre = FileUtils.FILE_SDCARD;
				// The name is rebuilt on every call, so each photo goes to a new file and the
				// static field always names the latest one.
				localTempImageFileName = ImageUtils.getTempFileName() + ".JPEG";  
				String clientImgUrl = clientImgUrlPre + localTempImageFileName;
				Log.i("TAG", "clientImgUrl=" + clientImgUrl);
				File filePath = new File(clientImgUrlPre);  
				// The camera is only started when the directory exists or can be created.
				if (filePath.exists() || filePath.mkdirs()) {  
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					File f = new File(filePath, localTempImageFileName);  
					Uri u = Uri.fromFile(f);  
					intent.putExtra("orientation", 0);  
					// With EXTRA_OUTPUT the camera writes the full-size image to this file instead
					// of returning a thumbnail in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);  
					startActivityForResult(intent, RESULT__TAKE_IMAGE);   
				}  
			}  
		} catch (ActivityNotFoundException ex) {  	  
			Toast.makeText(this, "未找到相机应用", Toast.LENGTH_SHORT).show();
		}  
	}  
	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {  
	// Cancelled results are ignored, so path, bitmap and recipients keep their earlier values.
	if(resultCode==Activity.RESULT_OK){
		switch (requestCode) {   
		case RESULT__TAKE_IMAGE: {
				File f = new File(FileUtils.FILE_SDCARD, localTempImageFileName);
				 path = f.getAbsolutePath();
				 InputStream is = null;
				try {
					is = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		        BitmapFactory.Options options = new BitmapFactory.Options();  
		        options.inJustDecodeBounds = false;  
		         // The decoder rounds this down to a power of two, so 8: a 4000x3000 photo decodes
		         // to 500x375, small enough for the preview and the watermark step.
		         options.inSampleSize = 10;     
		        bitmap = BitmapFactory.decodeStream(is, null, options);                     
		        if (is != null) {
		        	try {
		        		is.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
		        }
		        takePhoto.setImageBitmap(bitmap); //展示照相后的图片
			}
			break;			
		case RESULT_SELECT_USER:
			Bundle UsersBuddle = data.getExtras();
			// Setting the IDs here is what unlocks the submit button's upload path.
			checkwork_copy_id = UsersBuddle.getString("strIds");
			String strNames = UsersBuddle.getString("strNames");
			// Names up to 18 characters are shown whole; a 20-character list is cut to its first 8
			// characters plus "...".
			if(strNames.length()>18){
			strNames = strNames.substring(0,8)+"...";
		  }
			checkwork_copy_text.setText("抄送范围:"+strNames);
			break;	
		}
		}	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();	
	}

	@Override
	protected void onDestroy() {
		// Stopping the location client here ends the once-per-second callbacks before the map view
		// is destroyed.
		super.onDestroy();
		// 退出时销毁定位
		mLocClient.stop();
		// 销毁地图
		mMapView.onDestroy();
		
	}
   /**
    * Created on the main thread, so it runs there and may start activities; it reads the flags
    * that copy() puts in the message.
    */
   private Handler copyHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) { 
  			Bundle bundle = msg.getData();		
  			// A "result" key is only written for a non-200 status, so its presence alone means
  			// failure; a null httpNode covers JSON that parsed to nothing.
  			if (bundle.getBoolean("neterror") || bundle.getBoolean("timeout")
  					|| bundle.getBoolean("otherException") || bundle.containsKey("result") || httpNode == null) {
  				Toast.makeText(CheckWorkActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
  				return;
  			}
  			CheckWorkTreeControl tc = new CheckWorkTreeControl();
  			Intent intent = new Intent(CheckWorkActivity.this,
  					CheckWorkTreeActivity.class);
  			// The tree is added to the same Bundle the worker sent, and the picker returns its
  			// choice through onActivityResult under RESULT_SELECT_USER.
  			bundle.putSerializable("node", tc.getTree(httpNode, null));
  			intent.putExtra("bundle", bundle);
  			startActivityForResult(intent, RESULT_SELECT_USER);
  			overridePendingTransition(R.anim.slide_in,0);
  		}  		
  	};
  	public void copy(){
  		// Network work runs off the main thread; every path ends by sending exactly one message to
  		// copyHandler.
  		new Thread(new Runnable() {
  			@Override
  			public void run() {
  				Message message = new Message();
  				Bundle data = new Bundle();
  				// Checked again here because the network can drop between the tap and the thread
  				// starting.
  				if (!NetWorkUtils.isNetworkAvailable(CheckWorkActivity.this)) {
  					data.putBoolean("neterror", true);  
  					message.setData(data);
  					copyHandler.sendMessage(message); // 向Handler发送消息
  				} else {
  					// The session ID saved under "cookie" is sent as JSESSIONID; an empty default
  					// sends an empty cookie value.
  					SharedPreferences sharedPreferences=getSharedPreferences("cookie",Activity.MODE_PRIVATE); 
  				    String JSESSIONID =sharedPreferences.getString("JSESSIONID", "");
  					HttpClient httpClient = new DefaultHttpClient();
  					HttpResponse response = null;
  					httpClient.getParams().setParameter(
  							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接超时5秒
  					try {
  					    HttpPost httppost = new HttpPost("https://app-server.example/saas/moble/logshowOrgUser.action");
  					    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
  						response = httpClient.execute(httppost);
  					} catch (ConnectTimeoutException cte) {
  						httpClient.getConnectionManager().shutdown();
  						data.putBoolean("timeout", true);
  						message.setData(data);
  						copyHandler.sendMessage(message); // 向Handler发送消息,更新UI
  						return;
  					} catch (Exception e) {
  						httpClient.getConnectionManager().shutdown();
  						data.putBoolean("otherException", true);
  						message.setData(data);
  						copyHandler.sendMessage(message); // 向Handler发送消息,
  						return;
  					}
  					// Non-200 responses skip parsing and fall through to send a message carrying
  					// the "result" key.
  					if (response.getStatusLine().getStatusCode() == 200) {
  						String json = null;
  						try {
  							json = EntityUtils.toString(response.getEntity(),
  									"utf-8");
  						} catch (Exception e) {
  							Log.e("saas", String.valueOf(e.getMessage()));
  							httpClient.getConnectionManager().shutdown();
  							data.putBoolean("otherException", true);
  							message.setData(data);
  							copyHandler.sendMessage(message);
  							return;
  						}
  						// A parse failure sets otherException but still falls through to the
  						// shared send below, so httpNode keeps its previous value.
  						Gson gson = new Gson();
  						try {
  							//解析服务器提供的json
  							httpNode = gson.fromJson(
  									json, new TypeToken<HttpNode>() {
  									}.getType());
  						} catch (Exception e) {
  							e.printStackTrace();
  							data.putBoolean("otherException", true);
  						}
  					} else {
  						data.putBoolean("result", false);
  					}
  					// Every path that created the client shuts its connection manager down before
  					// sending.
  					httpClient.getConnectionManager().shutdown();
  					message.setData(data);
  					copyHandler.sendMessage(message); // 向Handler发送消息
  				}
  			}
  		}).start();

  	
  	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Stored whole because the submit thread later reads the address string from it.
			CheckWorkActivity.this.location = location; //可以拿到签到地址和市
			locx = location.getLatitude(); //得到纬度
			locy=location.getLongitude();	//得到经度
			city = location.getCity();
		    poi_result = location.getAddrStr();		
			// Heading is fixed at 100 and accuracy comes from the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向固定为100
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, to zoom 17; later fixes just move the marker,
			// so the user can pan freely.
			if (isFirstLoc) {    //第一次加载地图，获取定位
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLngZoom(ll, 17.0f); //17.0为放大级别
				mBaiduMap.setMapStatus(msu);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
   
    //上传考勤和图片的结果处理
	private Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any flag is read, so every reply, success or failure, closes the
			// loading dialog.
			mLoading.dismiss();
			Bundle bundle = msg.getData();
			// Flags are tested in order NetError, timeout, otherException, then result; an empty
			// message from sendEmptyMessage reads all as false and ends as a failed check-in.
			boolean result = bundle.getBoolean("result");
			boolean neterror = bundle.getBoolean("NetError");
			if (neterror) {									
				CommUtils.showToast("连接失败:\n"
						+ "1.请检查您的网络连接.");
			} else {
				boolean timeout = bundle.getBoolean("timeout");
				if (timeout) {
					CommUtils.showToast("连接超时,请稍等片刻");
				} else {
					boolean otherException = bundle.getBoolean("otherException");
					if (otherException) {
						CommUtils.showToast("连接失败！");
					} else {
						// All notifications here share ID 0, so this removes the "in progress" one
						// posted by the submit thread before showing the outcome.
						mNotificationManager.cancel(0); // 取消以前的通知
						if (result) {
							Notification notification = new Notification(R.drawable.app_logo,"签到成功",
								    System.currentTimeMillis());
							notification.setLatestEventInfo(CheckWorkActivity.this, null ,null
								     , null );	         
							mNotificationManager.notify(0, notification);
						    Intent intent=new Intent(CheckWorkActivity.this,CheckWorkListActivity.class);
						    startActivity(intent);
							
							 // On success the list screen replaces this one; on failure the
							 // activity stays so the user can retry.
							 finish();
						} else {
							Notification notification = new Notification(R.drawable.app_logo,"签到失败,请重试..",
								    System.currentTimeMillis());
							notification.setLatestEventInfo(CheckWorkActivity.this, null ,null
								     , null );	         
							mNotificationManager.notify(0, notification);
						}
					}
				}
			}
		}
	};
	class SubmitListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Outcome of CommUtils.click() gates the whole submit, including the network check.
			Boolean flag = CommUtils.click();
			if (flag) {
			if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("NetError", true);
				msg.setData(bundle);
				handler.sendMessage(msg); // 向Handler发送消息
			} else {
				// Without a chosen recipient nothing is uploaded and the loading dialog is never
				// shown.
				if(checkwork_copy_id==null){
				Toast.makeText(getApplicationContext(),"请先选择抄送人",Toast.LENGTH_SHORT).show();
				}else{	
					mLoading.show();
					 new Thread(new Runnable() {						
						@Override
						public void run() {							
							
							// Posted with ID 0 and auto-cancel; handler later cancels it and posts
							// the result under the same ID.
							Notification notification = new Notification(R.drawable.app_logo,"签到中...",
								    System.currentTimeMillis());
							notification.setLatestEventInfo(CheckWorkActivity.this, null ,null
								     , null );
							notification.flags = Notification.FLAG_AUTO_CANCEL; //点击后自动清除该通知
																
							mNotificationManager.notify(0,  notification); // 通过通知管理器发送通知					 		
							
						     					     
							SharedPreferences sharedPreferences=getSharedPreferences("cookie",Activity.MODE_PRIVATE); 
							String JSESSIONID =sharedPreferences.getString("JSESSIONID", "");															
							//完成上传文件
							HttpClient httpClient = new DefaultHttpClient();
							httpClient.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接超时5秒
							HttpPost httpPost = new HttpPost("https://app-server.example/saas/moble/addAtt.action");							
							httpPost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
							MultipartEntity mpEntity = new MultipartEntity(); //文件传输
						
							// Any failure while building the text parts, such as location still
							// null before the first fix, sends an empty message, which handler
							// reports as a failed check-in.
							try {
								TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
								// Text parts are sent as UTF-8: address, latitude as locx,
								// longitude as locy, device ID, city and the recipient ID string.
								mpEntity.addPart("signAddress", new StringBody(location.getAddrStr(), Charset.forName("UTF-8")));//签到地址
								mpEntity.addPart("locx", new StringBody(locx+"", Charset.forName("UTF-8"))); //纬度
								mpEntity.addPart("locy", new StringBody(locy+"", Charset.forName("UTF-8"))); //经度
								 mpEntity.addPart("signDevId",new StringBody(tm.getDeviceId(), Charset.forName("UTF-8"))); //设备id
								mpEntity.addPart("signCity",new StringBody(city, Charset.forName("UTF-8"))); //城市
								mpEntity.addPart("receiverId",new StringBody(checkwork_copy_id, Charset.forName("UTF-8"))); //抄送人ID
							} catch (Exception e) {
								Log.i(TAG, String.valueOf(e.getMessage()));
								e.printStackTrace();
								httpClient.getConnectionManager().shutdown();
								handler.sendEmptyMessage(0);
								return;
							}
								
						   // The photo step only runs when a picture was taken since the last
						   // upload.
						   if(path!=null){
							   Log.i(TAG, "----"+path);	
					        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                            long ld;
							try {
								URL url = new URL("http://app-server.example/saas/");
	
								URLConnection uc;
								uc = url.openConnection();	                            
								uc.connect(); 	                            
								// The server's Date header gives milliseconds since the epoch,
								// formatted as yyyy-MM-dd HH:mm:ss and stamped onto the bitmap; on
								// an IOException the bitmap is left without the stamp.
								ld=uc.getDate();
								//图片加载水印(服务器时间)
								bitmap = ImageLoader.watermarkBitmap(bitmap, null, sdf.format(ld).toString()) ;							 
							} catch (IOException e1) {
		
								e1.printStackTrace();
							} 	
							//带水印的图片写回原文件
							File file=new File(path);
							// The stream is only opened when there is a bitmap, and every later
							// step checks out before using it.
							FileOutputStream out = null;
							 try {
									if (bitmap != null) out = new FileOutputStream(file);
								} catch (FileNotFoundException e1) {
								
									e1.printStackTrace();
								}
                        // This overwrites the camera's full-size file with the downsampled,
                        // watermarked bitmap at quality 100, so the uploaded file is the small
                        // one.
                        if (out != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
							if (out != null) {
								try {
									out.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
								// The part reads the file just written, so it must come after the
								// stream is closed.
								ContentBody fileSubmit = new FileBody(new File(path));
								mpEntity.addPart("pic", fileSubmit); // 照片
								 // Both are cleared only when a photo was sent, so the next
								 // check-in needs a new photo and a new recipient choice.
								 path = null;
								checkwork_copy_id=null;
							}	
							try {
								httpPost.setEntity(mpEntity);
							
								HttpResponse resp = httpClient.execute(httpPost);	
								String json = EntityUtils.toString(resp.getEntity(), "utf-8");
								Gson gson = new Gson();
								// The reply must be a JSON object whose "result" is a boolean; a
								// missing or non-boolean value ends in the catch below and becomes
								// an empty failure message.
								Boolean result = false;
								try {
									Map<String, Object> request = gson.fromJson(
											json,
											new TypeToken<Map<String, Object>>() {
											}.getType());
									Log.i(TAG, "----"+request.toString());
									result = (Boolean) request.get("result");	
									
								    httpClient.getConnectionManager().shutdown();
								    Message message = new Message();
								    Bundle data = new Bundle();
									data.putBoolean("result", result);
									message.setData(data);
									handler.sendMessage(message); // 向Handler发送消息	
								    
								} catch (Exception e) {
									e.printStackTrace();
									httpClient.getConnectionManager().shutdown();
									handler.sendEmptyMessage(0);
								}
							} catch (ConnectTimeoutException cte) {
								// A connect timeout is reported with its own flag so handler shows
								// the wait-and-retry text instead of a generic failure.
								Message message = new Message();
								Bundle data = new Bundle();
								httpClient.getConnectionManager().shutdown();
								data.putBoolean("timeout", true);
								message.setData(data);
								handler.sendMessage(message); // 向Handler发送消息,更新UI
								return;
							} catch (Exception e) {
								Message message = new Message();
								Bundle data = new Bundle();
								httpClient.getConnectionManager().shutdown();
								data.putBoolean("otherException", true);
								message.setData(data);
								handler.sendMessage(message); // 向Handler发送消息,
								return;
							}
						}							
					}).start();
			}
		}
		}
	}
}
}
