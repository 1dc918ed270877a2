// Stand-in for the Tencent push SDK's com.tencent.android.tpush.XGBasicPushNotificationBuilder
// (outside library): the look of push notifications, set by chained calls and kept.
package com.tencent.android.tpush;

import android.net.Uri;

public class XGBasicPushNotificationBuilder {
	private Integer icon;
	private Uri sound;
	private int defaults;
	private int flags;

	public XGBasicPushNotificationBuilder setIcon(Integer icon) {
		this.icon = icon;
		return this;
	}

	public XGBasicPushNotificationBuilder setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}
}
