/*
 * Holds the arguments of one POST and, when run, performs it with MyPost.post and delivers the
 * body to the given handler as msg.obj, which is null on failure.
 */
package com.pridelia.mb.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelia.mb.net.MyPost;

import java.util.Map;

/**
 * 后台POST请求（可带一张图片，表单字段名 pic），结果以 msg.obj（响应内容，失败为null）发给handler
 */
public class HttpPostThread implements Runnable {

	private Handler handler;
	private String url;
	private Map<String, ?> params;
	private String uploadPath;
	private Context context;

	public HttpPostThread(Handler handler, String url, Map<String, ?> params,
			Context context) {
		this(handler, url, params, null, context);
	}

	public HttpPostThread(Handler handler, String url, Map<String, ?> params,
			String uploadPath, Context context) {
		this.handler = handler;
		this.url = url;
		this.params = params;
		this.uploadPath = uploadPath;
		this.context = context;
	}

	@Override
	public void run() {
		// what is left at its default 0; run blocks on the network, so it belongs on a background
		// thread.
		Message msg = handler.obtainMessage();
		msg.obj = MyPost.post(url, params, uploadPath, context);
		handler.sendMessage(msg);
	}
}
