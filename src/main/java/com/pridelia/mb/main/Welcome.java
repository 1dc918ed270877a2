/*
 * Launch screen: shows the welcome layout, registers the activity with SysApplication, then hands
 * control to UpdateManager's update check, which gets this activity as both arguments.
 */
package com.pridelia.mb.main;

import android.app.Activity;
import android.os.Bundle;

import com.pridelia.mb.utils.SysApplication;
import com.pridelia.mb.utils.UpdateManager;
import com.saas.mainpage.R;

/**
 * 启动页：检查更新，然后用保存的账号登录（无账号则进入登录页）
 */
public class Welcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		SysApplication.getInstance().addActivity(this);
		new UpdateManager(this, this).checkUpdateInfo();
	}
}
