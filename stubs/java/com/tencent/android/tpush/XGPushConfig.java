// Stand-in for the Tencent push SDK's com.tencent.android.tpush.XGPushConfig (outside library, a push
// service not rebuilt here): the device token that registration gave, or null before it.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static final String PREFS = "xgpush_stub";
	static final String TOKEN = "token";

	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, null);
	}
}
