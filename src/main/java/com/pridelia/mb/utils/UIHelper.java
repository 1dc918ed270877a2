/*
 * Shows short or timed toasts from either a plain string or a string resource id.
 */
package com.pridelia.mb.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序UI工具包：弹出提示信息
 */
public class UIHelper {

	/**
	 * An int argument is taken as a string resource id, not as a number to print.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * time is passed straight through as the toast duration, such as Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	public static void ToastMessage(Context cont, int msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}
}
