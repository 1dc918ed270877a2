package com.pridelia.mb.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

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
		Message msg = handler.obtainMessage();
		msg.obj = post();
		handler.sendMessage(msg);
	}

	private String post() {
		String cookie = context.getSharedPreferences("cookie",
				Context.MODE_PRIVATE).getString("JSESSIONID", "");
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", "JSESSIONID=" + cookie);
			if (uploadPath != null) {
				Charset utf8 = Charset.forName("UTF-8");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
				if (params != null) {
					for (Map.Entry<String, ?> entry : params.entrySet()) {
						entity.addPart(entry.getKey(), new StringBody(
								String.valueOf(entry.getValue()), utf8));
					}
				}
				entity.addPart("pic", new FileBody(new File(uploadPath)));
				httpPost.setEntity(entity);
			} else if (params != null) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					list.add(new BasicNameValuePair(entry.getKey(), String
							.valueOf(entry.getValue())));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			}
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
