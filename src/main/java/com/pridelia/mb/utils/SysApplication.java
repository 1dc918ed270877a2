/*
 * Keeps one process-wide list of open activities so that exit() can finish all of them at once;
 * activities are registered through the lazily created shared instance.
 */
package com.pridelia.mb.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的Activity，退出程序时全部关闭
 */
public class SysApplication {

	private List<Activity> mList = new LinkedList<Activity>();

	private static SysApplication instance;

	private SysApplication() {
	}

	/**
	 * Synchronized, so two first callers cannot each create their own instance.
	 */
	public synchronized static SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// An activity added twice is stored once.
		if (!mList.contains(activity)) {
			mList.add(activity);
		}
	}

	/**
	 * 关闭所有Activity，退出程序
	 */
	public void exit() {
		for (Activity activity : mList) {
			// Activities already finishing are skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing afterwards makes a second exit() do nothing until new activities are added.
		mList.clear();
	}
}
