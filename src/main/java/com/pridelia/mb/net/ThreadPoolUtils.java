/*
 * Runs every submitted Runnable on one static pool of five daemon threads; extra tasks wait in its
 * queue, and the threads never keep the process alive.
 */
package com.pridelia.mb.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池：网络请求在后台线程执行
 */
public class ThreadPoolUtils {

	private static ExecutorService threadPool = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// 后台线程不阻止进程退出
					Thread t = new Thread(r, "ThreadPoolUtils");
					t.setDaemon(true);
					return t;
				}
			});

	public static void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
