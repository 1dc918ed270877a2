/*
 * Builds one sign-in list row per SignInItem. A row is either an unsigned form (shift type,
 * standard time, located address, editable remark, photo) or a signed summary that links to a
 * detail screen. Each row also runs a one-second clock task on the shared timer. Confirming a sign
 * restarts Baidu location, and a worker thread waits for an address and uploads the request with
 * any photo. signHandler then receives the Gson-parsed reply and rewrites the item as signed.
 * MyLocationListenner shares coordinates, city and address with that thread and with unsigned
 * items, while loading() separately decodes queued picture paths from BaseTools.bimp.
 */
package com.pridelia.mb.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pridelia.mb.activity.OneSigndataActivity;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.app.AppException;
import com.pridelia.mb.bean.GetSignItem;
import com.pridelia.mb.bean.SignInBackData;
import com.pridelia.mb.bean.SignInItem;
import com.pridelia.mb.bean.send.SignInSend;
import com.pridelia.mb.custom.LoadingDialog;
import com.pridelia.mb.custom.NewCustomDialog;
import com.pridelia.mb.utils.DateUtil;
import com.pridelia.mb.utils.EmojiFilter;
import com.pridelia.mb.utils.FileUtils;
import com.pridelia.mb.utils.NetWorkUtils;
import com.pridelia.mb.utils.UIHelper;
import com.pridelia.mb.view.PopupWindows;
import com.pridelia.mb.view.imageshow.BaseTools;
import com.pridelia.mb.view.imageshow.ImageUtils;
import com.google.gson.Gson;
import com.saas.mainpage.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SignAdapter extends BaseAdapter implements View.OnClickListener  {
	private  String TAG=SignAdapter.class.getName();
    private static final int FLAG_CHOOSE_PHONE = 6;
    private static String localTempImageFileName = "";
	private static String clientImgUrlPre = "";
	/**
	 * Used as the sign address and as the shown address of unsigned items whenever location yields
	 * no usable address text.
	 */
	public static String locationFailure="定位失败";
	/**
	 * Latitude from the last fix; the sign request sends it as locx and longitude as locy.
	 */
	private double dimensionality;
	private double longitude;
	String remark;
	Activity activity;
	private ArrayList<SignInItem> data;
	PopupWindows popupWindows;
	/**
	 * Becomes true after the first location fix, so only that first fix forces a list redraw.
	 */
	boolean notify=false;
	private String siteInfo="";
	/**
	 * Cleared before each sign and filled by the location listener; the sending thread polls it to
	 * know a fresh address has arrived.
	 */
	private String sendAddress="";
	private String city="";
	private String sendCity=null;
	/**
	 * Upper bound on the trimmed remark length; a longer remark cancels the sign with a toast.
	 */
	public static final Integer REMARKCOUNT=140;
	private Callback mCallback;
	/**
	 * dateFormat1 parses the server's sign time and dateFormat2 renders just its clock part.
	 */
	final SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat2=new SimpleDateFormat("HH:mm:ss");
	BDLocation location;
	String macAddress;//本机的MAC地址
	Timer timer;
	/**
	 * Position to running clock task, so redrawing a row stops the task of its previous view.
	 */
	private final HashMap<Integer, TimerTask> clockTasks = new HashMap<Integer, TimerTask>();
	Dialog mLoading;
	Date signDate;
	String imei;//本机的IMEI
	/**
	 * Sign-state labels from resources, indexed by sign state minus one.
	 */
	String[] signStates;
	protected Gson gson;
	public MyLocationListenner myListener = new MyLocationListenner(); 
	/**百度地图sdk**/
	LocationClient mLocClient;
	/** 定义接口 **/
	public interface Callback { 
		public void onClick(View v);
	 }
	/**
	 * Reads the device IMEI through TelephonyManager and starts a first location request at once,
	 * so unsigned rows can show an address before any sign.
	 */
	public SignAdapter(Activity activity,ArrayList<SignInItem> data,Timer timer,Callback callback){
		this.mCallback=callback;
		this.data = data;
		this.activity=activity;
		this.timer=timer;
		mLocClient = new LocationClient(activity);
		mLoading=LoadingDialog.createLoadingDialog(activity, "签到中...");
		mLoading.setCancelable(false);
		signStates=activity.getResources().getStringArray(R.array.signstate);
		TelephonyManager mTm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
		imei= mTm.getDeviceId();
		gson=new Gson();
		loationSite();
	}

	/**
	 * Starts the background picture decoding; the given handler is told when it ends.
	 */
	public void update(Handler handler){
		loading(handler);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused, so each call
		// also sets up new listeners and a new clock task.
		View view = LinearLayout.inflate(activity, R.layout.signitem, null);
	    RelativeLayout rl_signitem_signbefore=(RelativeLayout) view.findViewById(R.id.rl_signitem_signbefore);
		TextView tv_signitem_type=(TextView) view.findViewById(R.id.tv_signitem_type);
		final TextView tv_signitem_sign=(TextView) view.findViewById(R.id.tv_signitem_sign);
		TextView tv_signitem_sitetext=(TextView) view.findViewById(R.id.tv_signitem_sitetext);
		TextView tv_signitem_siteinfo=(TextView) view.findViewById(R.id.tv_signitem_siteinfo);
		final EditText et_signitem_remark=(EditText) view.findViewById(R.id.et_signitem_remark);
		ImageView iv_signitem_pic=(ImageView) view.findViewById(R.id.iv_signitem_pic);
		TextView tv_signitem_standardtime=(TextView) view.findViewById(R.id.tv_signitem_standardtime);
		RelativeLayout rl_signitem_after=(RelativeLayout) view.findViewById(R.id.rl_signitem_after);
		ImageView iv_signitem_siteimg=(ImageView) view.findViewById(R.id.iv_signitem_siteimg);
		TextView tv_signitem_signedtime=(TextView) view.findViewById(R.id.tv_signitem_signedtime);
		TextView tv_signitem_signedsiteinfo=(TextView) view.findViewById(R.id.tv_signitem_signedsiteinfo);
		TextView tv_signitem_detail=(TextView) view.findViewById(R.id.tv_signitem_detail);
		final TextView tv_signitem_signtime=(TextView) view.findViewById(R.id.tv_signitem_signtime);
		// Each call schedules a repeating task on the shared timer, replacing the previous task of
		// this position. It refreshes this row's clock once a second, starting after one second.
		TimerTask clockTask = new TimerTask() {
			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String time=DateUtil.getHourMinSec();
						tv_signitem_signtime.setText(time);
					}
				});
				
			}
		};
		// put returns the task previously stored for this position; cancelling it leaves one live
		// clock per position.
		TimerTask oldClockTask = clockTasks.put(position, clockTask);
		if(oldClockTask!=null){
			oldClockTask.cancel();
		}
		timer.schedule(clockTask, 1000,1000);
  	   // isBeforOrAfter true means the item is not signed yet, so the form part is shown and the
  	   // summary hidden.
  	   if(data.get(position).isBeforOrAfter()){
  		   rl_signitem_after.setVisibility(View.GONE);
  		   rl_signitem_signbefore.setVisibility(View.VISIBLE);
  		   tv_signitem_type.setText(data.get(position).getWorkType());
  		   tv_signitem_standardtime.setText(data.get(position).getNormalTime());
  		   tv_signitem_sign.setText(data.get(position).getSignType());
  		   tv_signitem_siteinfo.setText(data.get(position).getSiteInfo());
  		   if(!TextUtils.isEmpty(data.get(position).getReMark())){
  			   et_signitem_remark.setText(data.get(position).getReMark());
  		   }else{
  			   et_signitem_remark.setText("");
  		   }
  		   // Writes each edit back into the item, so the remark survives the row being inflated
  		   // again.
  		   et_signitem_remark.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					data.get(position).setReMark(s.toString());
					
				}
			});
  		   
  	   }else if(!data.get(position).isBeforOrAfter()){
  		   rl_signitem_after.setVisibility(View.VISIBLE);
  		   rl_signitem_signbefore.setVisibility(View.GONE);
  		   tv_signitem_detail.setText("查看"+data.get(position).getSignType()+"详情");
  		   try {
			// If the sign time does not parse, the signed-time text keeps its layout default.
			signDate=dateFormat1.parse(data.get(position).getSignTime());
			tv_signitem_signedtime.setText(dateFormat2.format(signDate));
		   } catch (ParseException e) {
			e.printStackTrace();
		   }
  		   tv_signitem_signedsiteinfo.setText(data.get(position).getSiteInfo()); 
  		   
  	   }
  	   // Shows the time at once, since the clock task first runs only after one second.
  	   tv_signitem_signtime.setText(DateUtil.getHourMinSec());
  	   tv_signitem_sign.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 final NewCustomDialog.Builder signbuilder = new NewCustomDialog.Builder(activity);
	         signbuilder.setTitle("提示");
	         signbuilder.setMessage("是否确定"+data.get(position).getSignType()+"?");
	         signbuilder.setPositiveButton("确定",
	                 new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The loading dialog is shown before validation, so every exit path
							// below must dismiss it.
							mLoading.show();
							dialog.dismiss();
							remark=et_signitem_remark.getText().toString().trim();
							// Checked after trimming; for example 141 characters is rejected and
							// 140 accepted.
							if(remark!=null&&remark.length()>REMARKCOUNT){
								UIHelper.ToastMessage(activity,"你输入的内容超过"+REMARKCOUNT);
								mLoading.dismiss();
							}else{
								if(remark==null){
									remark="";
								}
								// Clearing the address and restarting location makes the thread
								// below wait for a fresh fix, not a stale one.
								sendAddress="";
								loationSite();
								new Thread(new Runnable() {
									@Override
									public void run() {
											// Waits at most three one-second rounds and stops
											// early once the listener has set sendAddress; after
											// that it sends whatever address it has.
											for(int i=0;i<3;i++){
												if(sendAddress.length()<1){
													try {
														Thread.sleep(1000);
													} catch (InterruptedException e2) {
														e2.printStackTrace();
													}
												}else{
													break;
												}
											}
									SignInSend send=new SignInSend();
									send.setBanciTimeId(data.get(position).getBaciId());
									send.setTanxingTime(data.get(position).getTanxingTime());
									send.setShouldTime(data.get(position).getNormalTime());
									send.setBanciTimeNowSection(data.get(position).getBanciTimeNowSection());
									send.setBanciTimeSection(data.get(position).getBanciTimeSection());
									send.setSignCard(data.get(position).getSignCard());
									send.setBanciName(data.get(position).getBanciName());
									send.setSignDevId(imei);
									Log.i(TAG, "wifiName="+NetWorkUtils.getWifiName(activity));
									// The sign IP field is filled with the current Wi-Fi name.
									send.setSignIp(NetWorkUtils.getWifiName(activity));
									send.setSignWay(0);
									send.setRemark(EmojiFilter.filterEmoji(remark).trim());
									send.setIsinOrout(data.get(position).getIsInOrOut());//进组或出组的
									// An empty address is sent as the location-failure text.
									if(TextUtils.isEmpty(sendAddress)){
										send.setSignAddress(locationFailure);
									}else{
										send.setSignAddress(sendAddress);
									}
									send.setSignCity(city);
									send.setLocx(BigDecimal.valueOf(dimensionality));
									send.setLocy(BigDecimal.valueOf(longitude));
									send.setLocz(BigDecimal.valueOf(0.0));
									try {
										// Holds at most the item's one photo path, or nothing.
										ArrayList<String> photoPathList = new ArrayList<String>();
										if(data.get(position).getPhotoUrl()!=null){
											photoPathList.add(data.get(position).getPhotoUrl());
										}
									    // Blocking upload on this worker thread; the JSON reply is
									    // parsed into SignInBackData.
									    SignInBackData signInBackData=	gson.fromJson(AppContext.getInstance().netServerContentAndImagesFiles(send, "https://api.example/saas/moble/startSign.action",photoPathList,null),SignInBackData.class);
									   Message msg=Message.obtain();
									   // arg1 carries the position so the handler updates the item
									   // that was signed.
									   msg.arg1=position;
									   msg.obj=signInBackData;
									   signHandler.sendMessage(msg);
									} catch (AppException e) {
										e.printStackTrace();
										AppException.network(e);
										// On failure no message is sent, so the loading dialog is
										// dismissed through the handler's thread.
										signHandler.post(new Runnable() {
											@Override
											public void run() {
												mLoading.dismiss();
											}
										});
									}
								  }
								}).start();
							}
						}
					});
	         signbuilder.setNegativeButton("取消",
	                 new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	   signbuilder.create().show();
		}
	});
	   if(data.get(position).getPhoto()!=null){
		   iv_signitem_pic.setImageBitmap(data.get(position).getPhoto());
	   }
	   iv_signitem_pic.setTag(position); // 这里tag的不能重复，所以我用位置作为tag
	   iv_signitem_pic.setOnClickListener(this);
	   tv_signitem_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The photo is set to null before the item is put in the Intent, so the bitmap is
				// not carried as an extra.
				Intent intent=new Intent(activity,OneSigndataActivity.class);
				Log.i(TAG, "准备跳转");
				data.get(position).setPhoto(null);
				intent.putExtra("signItem", data.get(position));
				Log.i(TAG, "开始跳转");
				activity.startActivity(intent);
			}
		});
		return view;
	}
  /**
   * Bound to the looper of the thread that constructs the adapter; receives each sign reply from
   * the worker thread.
   */
  Handler signHandler=new Handler(){
public void handleMessage(Message msg) {
	mLoading.dismiss();
	Integer position=msg.arg1;
	SignInBackData getData=(SignInBackData) msg.obj;
	// Both outcomes toast the server message; only success turns the item into a signed one and
	// redraws the list.
	if(getData.getResult()){
		Toast.makeText(activity,getData.getMsg(),Toast.LENGTH_LONG).show();
		GetSignItemToSignItem(getData.getGetSignItem(),position);
	   notifyDataSetChanged();
	}else{
		Toast.makeText(activity,getData.getMsg(),Toast.LENGTH_LONG).show();
	 }
 };
};
/**
 * Turns the item at index into its signed form: getView then shows the summary, and the photo is
 * dropped.
 */
private void GetSignItemToSignItem(GetSignItem getSignItem,int index){
	data.get(index).setBeforOrAfter(false);
	data.get(index).setPhoto(null);
	Log.i(TAG, "getSignItem.getPicUrl()="+getSignItem.getPicUrl());
	// A missing picture URL from the server keeps any image URL the item already had.
	if (getSignItem.getPicUrl()!=null) {
		data.get(index).setImgUrl(getSignItem.getPicUrl());
	}
	data.get(index).setSignState(getSignItem.getSignState().intValue());
	data.get(index).setTimeDetail(getSignItem.getTimeDetail());	
	data.get(index).setHasData(true);
	data.get(index).setSignTime(getSignItem.getSignTime());
	data.get(index).setSignState(getSignItem.getSignState().intValue());
	data.get(index).setTimeDetail(getSignItem.getTimeDetail());
	data.get(index).setReMark(getSignItem.getRemark());
	// locy maps to longitude and locx to latitude, mirroring how they were sent.
	data.get(index).setLongitude(getSignItem.getLocy().doubleValue());
	data.get(index).setDimensionality(getSignItem.getLocx().doubleValue());
	data.get(index).setNormalTime(getSignItem.getShouldSignTime());
	data.get(index).setSiteInfo(getSignItem.getSignAddress());
	Integer state=getSignItem.getSignState().intValue();
	data.get(index).setSignState(state);
	// States below 7 take a label from signStates, e.g. state 1 gives the first entry; 7 or more
	// give an unknown-state label.
	if(state<7){
		data.get(index).setSignStateInfo(signStates[state-1]);
	}else{
		data.get(index).setSignStateInfo("未知状态");
	}
}
/**
 * 百度定位
 */
private void loationSite(){
	// Requests GPS, bd09ll coordinates, addresses and a 1000 ms scan span; the listener stops the
	// client after its first non-null fix, so each call yields about one update.
	mLocClient.registerLocationListener( myListener );
	LocationClientOption option = new LocationClientOption();
	option.setOpenGps(true);// 打开gps
	option.setCoorType("bd09ll"); // 设置坐标类型
	option.setScanSpan(1000);
	option.setIsNeedAddress(true);// 获取地址信息
	mLocClient.setLocOption(option);
	mLocClient.start();
}
/**
 * 监听函数，有新位置的时候，更新地址信息和待签到项的位置
 */
public class MyLocationListenner implements BDLocationListener {
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored and the client keeps running until a real one arrives.
		if (location == null)
			return;
		dimensionality = location.getLatitude();
		longitude=location.getLongitude();
		city=location.getCity();
		siteInfo=location.getAddrStr();
		// An address that is empty or contains "null" is treated as no address.
		if(!TextUtils.isEmpty(siteInfo)){
			if(siteInfo.contains("null")){
				siteInfo="";
			}
		}else{
			siteInfo="";
		}
		// Addresses longer than two characters lose their first two; a 10-character address
		// becomes 8.
		if(siteInfo.length()>2){
			siteInfo=siteInfo.substring(2,siteInfo.length());
		}
		sendAddress=siteInfo;
		// Only unsigned items take the new address and coordinates; signed items keep the values
		// the server returned.
		for(int i=0;i<data.size();i++){
			if(data.get(i).isBeforOrAfter()){
				if(TextUtils.isEmpty(siteInfo)){
					data.get(i).setSiteInfo(locationFailure);
			}else{
					data.get(i).setSiteInfo(siteInfo);
				}
				data.get(i).setDimensionality(dimensionality);
				data.get(i).setLongitude(longitude);
			}
		}
	if(!notify){
		notify=true;	
	      notifyDataSetChanged();
	    }
		// Location stays off until loationSite is called again.
		mLocClient.stop();
	}
	
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
/**
 * 利用二次采样，优化图片（压缩图片）
 */
public Bitmap revitionImageSize(String path) throws IOException {
	// Two passes over the file: the first reads only the bounds, and the stream is reopened
	// because that read consumed it. The sample size is the smallest power of two keeping both
	// sides at most 1000; for 3000x2000, i=2 gives 750x500, so inSampleSize is 4.
	BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeStream(in, null, options);
	in.close();
	int i = 0;
	Bitmap bitmap = null;
	while (true) {
		if ((options.outWidth >> i <= 1000)&& (options.outHeight >> i <= 1000)) {
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			options.inSampleSize = (int) Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			break;
		}
		i += 1;
	}
	return bitmap;
}

/**
 * Decodes pictures from index getMax of the bimp path list until getMax equals the list size, then
 * sends what=2 to the handler. Each decoded bitmap is added, saved and getMax advances; a path
 * that fails is removed, which shrinks the list instead.
 */
public void loading(Handler handler) {
	new Thread(new Runnable() {
		public void run() {
			while (true) {
				if (BaseTools.bimp.getMax() == BaseTools.bimp.getDrr().size()) {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
					return;
				}
				try {
					String path = BaseTools.bimp.getDrr().get(BaseTools.bimp.getMax());
					System.out.println(path);
					Bitmap bm = revitionImageSize(path);
					if (bm == null) {
						throw new IOException("cannot decode " + path);
					}
					BaseTools.bimp.getBmp().add(bm);
					// Splits the path at its last slash and last dot, so each path must contain
					// both. The base name is replaced with a temporary name for the saved copy;
					// Pathname is only logged, and the list keeps the original path.
					String newStrFirst = path.substring(0, path.lastIndexOf("/")+ 1);
					Log.i(TAG, "图片名字前面的部分="+newStrFirst);
					String newStrName = path.substring(path.lastIndexOf("/")+ 1, path.lastIndexOf("."));
					Log.i(TAG, "图片名字 不包括后缀="+newStrName);
					String picSuffix = path.substring(path.lastIndexOf("."),path.length());
					Log.i(TAG, "图片的后缀="+picSuffix);
					String newPicNameString = newStrName.replace(newStrName,ImageUtils.getTempFileName());
					Log.i(TAG, "图片重命名的名字="+newPicNameString);
					String Pathname = newStrFirst + newPicNameString + picSuffix;
					Log.i(TAG, "图片重命名的名字="+Pathname);
					Log.i(TAG, "图片重命名old的名字="+path);
					BaseTools.bimp.getDrr().set(BaseTools.bimp.getMax(),path);
				    FileUtils.saveBitmap(bm, "" + newPicNameString);
					BaseTools.bimp.setMax(BaseTools.bimp.getMax() + 1);
				} catch (IOException e) {
					e.printStackTrace();
					BaseTools.bimp.getDrr().remove(BaseTools.bimp.getMax());
				}
			}
		}
	}).start();
}
/** 实现自定义接口 **/
@Override
public void onClick(View v) {
	// Forwards clicks on a row's picture, whose tag holds the position, to the activity's
	// callback.
	mCallback.onClick(v);	
  }
}
