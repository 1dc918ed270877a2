/*
 * Sends one HTTP POST per call with a fresh Apache client and returns the response body as UTF-8
 * text, or null on any non-200 status or exception. doPost is the plain form path. post builds a
 * multipart body when an upload file path is given and a URL-encoded form otherwise. When a
 * Context is passed, it adds the session cookie taken from the application object.
 */
package com.pridelia.mb.net;

import android.content.Context;

import com.pridelia.mb.app.AppContext;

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
 * 带会话cookie的POST请求（表单，或字段加一张图片）
 */
public class MyPost {

	/**
	 * 把map以表单提交到url，成功返回响应内容，否则返回null
	 */
	public String doPost(String url, Map<String, String> map, Context context) {
		return post(url, map, null, context);
	}

	/**
	 * POST到url：有uploadPath时以multipart提交字段和图片（字段名 pic），否则以表单提交；
	 * context不为null时带上会话cookie。成功返回响应内容，否则返回null
	 */
	public static String post(String url, Map<String, ?> params,
			String uploadPath, Context context) {
		HttpParams httpParams = new BasicHttpParams();
		// The connect wait and the read wait are both 15000 ms, so a stalled server ends in an
		// exception and a null result after about 15 s.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost httpPost = new HttpPost(url);
			if (context != null) {
				// The application context is cast to AppContext; if it is another type, the
				// ClassCastException is caught below and the call returns null.
				httpPost.setHeader("Cookie", "JSESSIONID="
						+ ((AppContext) context.getApplicationContext()).getSessionId());
			}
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
				// The pic part is added after all fields whatever params holds, so a null map
				// still uploads the image alone.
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
			// Each call builds its own client, so its connections are released here on every exit
			// path, including after the body has been read.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
