/*
 * Shows one check-in spot on a Baidu map: the intent brings latitude and longitude as strings plus
 * an address text, which onCreate parses, marks with an icon, labels in an info window and zooms
 * to. The map SDK is set up before the layout is inflated, and the lifecycle overrides pass pause,
 * resume and destroy on to the MapView so the map follows the activity.
 */
package com.pridelia.mb.checkwork;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.pridelia.mb.base.BaseActivity;
import com.pridelia.mb.view.CommonTitleBarView;
import com.saas.mainpage.R;

import java.io.Serializable;

public class CheckWorkDetailActivity extends BaseActivity implements Serializable{
	private static final String TAG = CheckWorkActivity.class.getSimpleName();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	private boolean isFirstLoc = true;
	LocationClient mLocClient;
	/**
	 * Both coordinates stay 0 when either extra is missing, so the marker then sits at latitude 0,
	 * longitude 0.
	 */
	private double locx=0;
	private double locy=0;
	/**
	 * Text for the info window; it stays empty when the intent has no extras.
	 */
	private String address="";

	OverlayOptions overlayOptions=null;
    Marker marker=null;
    private MyLocationConfiguration.LocationMode mCurrentMode=MyLocationConfiguration.LocationMode.NORMAL;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 必须在setContentView之前初始化地图SDK
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.checkworkdetail);
		//	菜单内容
		commonTitleBarView = (CommonTitleBarView) findViewById(R.id.cmt_checkworkdetail_common_title_bar);
		commonTitleBarView.setCommonTitle(0, 0,0,8, 8);
		commonTitleBarView.getLeftTextView().setText(R.string.signin);
		commonTitleBarView.getIvLeft().setBackgroundResource(R.drawable.iconfont_fanhui32);
		commonTitleBarView.setTitleBarBackgroud(getResources().getColor(R.color.common_title_bg));
		commonTitleBarView.setLeftText(R.string.signin);
		commonTitleBarView.setCenterText(R.string.map);
		// 点击标题栏中的"返回键"实现跳转
		commonTitleBarView.getLeftClickableArea().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes the map screen and then runs the shared back animation.
							CheckWorkDetailActivity.this.finish();
							CheckWorkDetailActivity.this.backAnim();
						}
					});
		
		mMapView = (MapView)findViewById(R.id.checkwork_map);
		Intent intent = getIntent();
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Both extras are needed. The list screen puts them as strings, so parseDouble converts
		// them, and it throws NumberFormatException on text that is not a number.
		if(intent.hasExtra("locx") && intent.hasExtra("locy"))
		{

			Bundle b = intent.getExtras();  //得到传过来的bundle
			locx = Double.parseDouble(b.getString("locx")) ;  //读出bundle中存的数据
			locy = Double.parseDouble(b.getString("locy")) ;
			Log.i(TAG, "locx=" + locx);
			Log.i(TAG, "locy=" + locy);
			
			// poi_result carries the list row's text, shaped like 签到人-name:address.
			address = b.getString("poi_result");
		}
		// LatLng takes latitude first, so locx is used as latitude and locy as longitude. zIndex 5
		// orders the marker among overlays, and the cast holds because addOverlay with
		// MarkerOptions yields a Marker.
		mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //定义Maker坐标点
        LatLng ll = new LatLng(locx, locy);
        //构建Marker图标
        mCurrentMarker=BitmapDescriptorFactory.fromResource(R.drawable.maker);

        //构建MarkerOption，用于在地图上添加Marker
        overlayOptions=new MarkerOptions().position(ll).icon(mCurrentMarker)
                .zIndex(5);
        //在地图上添加Marker，并显示
        marker =  (Marker) (mBaiduMap.addOverlay(overlayOptions));
     // 创建地图上用于信息提示的组件View
        TextView location = new TextView(getApplicationContext());
        location.setBackgroundResource(R.drawable.location_tips);
        location.setPadding(30, 20, 30, 50);
        // Keeps only the text after the last 中国, so 签到人-A:中国X省Y市 shows X省Y市. Text without that
        // word is shown whole.
        String[] strs=address.split("中国");
        location.setText(strs[strs.length-1]); 
        // The -80 is the window's vertical offset from ll, which lifts it above the marker icon.
        InfoWindow mInfoWindow = new InfoWindow(location, ll, -80);
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Animates to a street-level zoom of 17 centred on the point.
        MapStatusUpdate u =  MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f);
        mBaiduMap.animateMapStatus(u);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs these lifecycle calls to pause, resume and release its map rendering.
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


}
