/*
 * Request for a phone-based password reset; the constructor sets both fields once and no setter
 * changes them.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

/**
 * 通过手机号重设密码：手机号、新密码
 */
public class ChangePwdByMoibleSend extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String mobilePhone;
	private String npassword;

	public ChangePwdByMoibleSend(String mobilePhone, String npassword) {
		this.mobilePhone = mobilePhone;
		this.npassword = npassword;
	}
}
