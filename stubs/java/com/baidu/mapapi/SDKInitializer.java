// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (outside library, a map renderer
// not rebuilt here): there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
