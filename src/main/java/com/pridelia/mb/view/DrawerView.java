/*
 * Creates the main screen's left sliding menu, built on the SlidingMenu library, for the activity
 * it was given.
 */
package com.pridelia.mb.view;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.saas.mainpage.R;

/**
 * 主界面的左侧滑菜单：菜单布局中的 id_content 放 MenuLeftFragment
 */
public class DrawerView {
	private final Activity activity;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call builds a new menu and attaches it to the activity's content. SLIDING_CONTENT moves
	 * only the content below the action bar.
	 */
	public SlidingMenu initSlidingMenu() {
		SlidingMenu localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// Only the menu layout is inflated here; its fragment is placed by other code.
		localSlidingMenu.setMenu(R.layout.left_drawer);
		return localSlidingMenu;
	}
}
