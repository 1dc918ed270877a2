// Stand-in for the wheel date picker widget's com.widget.time.ScreenInfo (outside UI code no registry
// serves): the screen size of an activity.
package com.widget.time;

import android.app.Activity;

public class ScreenInfo {
	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** Screen height in pixels. */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
