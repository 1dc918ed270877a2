/*
 * An Application subclass that stores itself in a static field at startup so code without a
 * Context can reach it. It forwards form and multipart requests to ApiClient, passing itself as
 * the context. It keeps the session id and string settings in two private SharedPreferences files,
 * cookie and config.
 */
package com.pridelia.mb.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.pridelia.mb.api.ApiClient;

import java.util.ArrayList;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	private static AppContext instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 把bean以表单方式提交到url，返回服务器的json字符串
	 */
	public String netServer(Object obj, String url) throws AppException {
		return ApiClient.netServer(this, obj, url);
	}

	/**
	 * 提交bean的内容并上传图片和文件
	 */
	public String netServerContentAndImagesFiles(Object obj, String url,
			ArrayList<String> photoPathList, ArrayList<String> filePathList)
			throws AppException {
		return ApiClient.netServerContentAndImagesFiles(this, obj, url,
				photoPathList, filePathList);
	}

	/**
	 * 登录时保存在 cookie/JSESSIONID 中的会话id
	 */
	public String getSessionId() {
		// Returns an empty string when no session id is stored.
		return getSharedPreferences("cookie", Context.MODE_PRIVATE).getString(
				"JSESSIONID", "");
	}

	public void setSessionId(String sessionId) {
		// commit writes synchronously, so the id is stored before this returns and before the next
		// request reads it.
		getSharedPreferences("cookie", Context.MODE_PRIVATE).edit()
				.putString("JSESSIONID", sessionId).commit();
	}

	public String getProperty(String key) {
		// Returns null for a missing key, unlike the session id, which defaults to empty.
		return getSharedPreferences("config", Context.MODE_PRIVATE).getString(
				key, null);
	}

	public void setProperty(String key, String value) {
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package lookup fails, an empty PackageInfo is returned, so callers never get
		// null; its fields then hold default values.
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}
}
