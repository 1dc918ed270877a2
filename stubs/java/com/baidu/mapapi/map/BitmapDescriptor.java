// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (outside library): a marker
// icon, here just the drawable resource it names.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
