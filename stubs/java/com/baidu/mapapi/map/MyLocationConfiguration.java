// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration (outside library):
// only its LocationMode is named by the app.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
