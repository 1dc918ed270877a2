package com.pridelia.mb.utils;

import com.pridelia.mb.net.MyPost;

/**
 * 简单的HTTP请求
 */
public class HttpUtil {

	/**
	 * 以POST请求url（参数已拼在url上），成功返回响应内容，否则返回null
	 */
	public static String executeHttpPost(String url) {
		return MyPost.post(url, null, null, null);
	}
}
