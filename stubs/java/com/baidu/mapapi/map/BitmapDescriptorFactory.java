// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory (outside library).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
