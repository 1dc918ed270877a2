/*
 * Registration request holding six text fields, all set once by the constructor; nothing changes
 * them afterwards.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

/**
 * 手机号注册：用户名、邮箱（可空）、手机号、验证码、密码、短信用途
 */
public class RegisterPhoneSend extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String email;
	private String mobilePhone;
	private String vcode;
	private String password;
	private String descr;

	/**
	 * Arguments are stored as given, with no trimming or checks, and all six are strings, so
	 * callers must keep this exact order.
	 */
	public RegisterPhoneSend(String userName, String email, String mobilePhone, String vcode, String password, String descr) {
		this.userName = userName;
		this.email = email;
		this.mobilePhone = mobilePhone;
		this.vcode = vcode;
		this.password = password;
		this.descr = descr;
	}
}
