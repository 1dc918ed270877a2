package com.pridelia.mb.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 全局共用一个HttpClient，其cookie store保存登录后的会话cookie
 */
public class HttpClientHelper {

	private static DefaultHttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// 多线程共用时需要线程安全的连接管理器
			httpClient = new DefaultHttpClient(
					new PoolingClientConnectionManager(), params);
		}
		return httpClient;
	}
}
