/*
 * A checked exception for network work that carries a type (network failure or bad HTTP status)
 * and a status code. It is built only through the http and network factories and can show a
 * matching short Toast.
 */
package com.pridelia.mb.app;

import android.content.Context;
import android.widget.Toast;

import com.saas.mainpage.R;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络连接异常 */
	public final static byte TYPE_NETWORK = 0x01;
	/** 服务器返回的HTTP状态码错误 */
	public final static byte TYPE_HTTP_CODE = 0x02;

	private byte type;
	private int code;

	/**
	 * Private, so the two factories below are the only way to build one and the type always
	 * matches how the code was set.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		// Any type other than the two cases shows nothing.
		switch (this.getType()) {
		case TYPE_HTTP_CODE:
			// The status code is formatted into the http_status_code_error string.
			String err = ctx.getString(R.string.http_status_code_error,
					this.getCode());
			Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		// Network errors carry code 0 and keep the underlying exception as the cause.
		return new AppException(TYPE_NETWORK, 0, e);
	}
}
