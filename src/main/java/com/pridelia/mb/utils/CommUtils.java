/*
 * Toast helper using the application context, plus a guard against repeated taps.
 */
package com.pridelia.mb.utils;

import android.widget.Toast;

import com.pridelia.mb.app.AppContext;

/**
 * 公共工具：提示信息、防止重复点击
 */
public class CommUtils {

	private static long lastClickTime;

	public static void showToast(String msg) {
		Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 双击判断：距上次有效点击不到1秒返回false
	 */
	public static synchronized Boolean click() {
		long time = System.currentTimeMillis();
		// Rejected taps leave lastClickTime as it is: taps at 0, 900 and 1100 ms give true, false,
		// true.
		if (time - lastClickTime < 1000) {
			return false;
		}
		lastClickTime = time;
		return true;
	}
}
