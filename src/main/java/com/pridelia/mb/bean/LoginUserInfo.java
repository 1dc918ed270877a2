/*
 * A response bean whose JSON object field maps onto the nested UserInfo, giving the logged-in
 * user's name, account and photo next to the inherited result and msg.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

/**
 * getloginUserInfo.action 返回的当前登录用户信息
 */
public class LoginUserInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The JSON key is object; without this annotation Gson would look for a key named userInfo.
	 */
	@SerializedName("object")
	UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public static class UserInfo extends BaseBean {
		private static final long serialVersionUID = 1L;
		String name;
		String account;
		String photo;

		public String getName() {
			return name;
		}

		public String getAccount() {
			return account;
		}

		public String getPhoto() {
			return photo;
		}
	}
}
