// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (outside library, an
// analytics service not rebuilt here): page visits are not counted.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
