/*
 * Reports whether the device has a connected network and which Wi-Fi network it is on, reading
 * both from Android system services each call with no cached state.
 */
package com.pridelia.mb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具类
 */
public class NetWorkUtils {

	/**
	 * 判断是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service there is nothing to ask, so the device counts as
		// offline.
		if (cm == null) {
			return false;
		}
		// A null active network means none is up; a network that exists but is still connecting
		// also yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的wifi名称，没有连接wifi时为空
	 */
	public static String getWifiName(Context context) {
		// The Wi-Fi service is looked up through the application context rather than the caller's
		// context.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi switched off, or no service, gives "" rather than null, so callers can compare
		// without a null check.
		if (wifiManager == null || !wifiManager.isWifiEnabled()) {
			return "";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return "";
		}
		// The SSID is usually reported wrapped in double quotes, so "\"office\"" becomes office.
		return wifiInfo.getSSID().replace("\"", "");
	}
}
