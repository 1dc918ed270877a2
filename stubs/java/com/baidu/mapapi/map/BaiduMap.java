// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (outside library, a map renderer not
// rebuilt here): the map keeps what it is given (type, my-location data, status, overlays) and puts
// the info window's view on its MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView mapView;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MapStatusUpdate mapStatus;
	private final List<Marker> overlays = new ArrayList<Marker>();
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		this.mapStatus = update;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		this.mapStatus = update;
	}

	/** Only markers are added by the app. */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		overlays.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
		}
		infoWindow = window;
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		mapView.addView(window.view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
