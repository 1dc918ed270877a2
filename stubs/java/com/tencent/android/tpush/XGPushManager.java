// Stand-in for the Tencent push SDK's com.tencent.android.tpush.XGPushManager (outside library, a push
// service not rebuilt here): registration answers at once with a device token, made on the first
// registration and kept in the app's preferences; no pushes arrive.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
	public static void setPushNotificationBuilder(Context context, int id, XGBasicPushNotificationBuilder builder) {
	}

	public static void registerPush(Context context) {
		token(context);
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(token(context), 0);
	}

	private static synchronized String token(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(XGPushConfig.TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(XGPushConfig.TOKEN, token).commit();
		}
		return token;
	}
}
