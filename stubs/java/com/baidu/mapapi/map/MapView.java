// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (outside library, a map renderer not
// rebuilt here): a plain view that draws no map; it holds its BaiduMap and shows the map's info
// window view, if one is given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
