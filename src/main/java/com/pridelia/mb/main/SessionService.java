/*
 * A started service that offers no binding: onBind returns null.
 */
package com.pridelia.mb.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录会话期间运行的服务：MainActivity 启动，退出程序时停止
 */
public class SessionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
