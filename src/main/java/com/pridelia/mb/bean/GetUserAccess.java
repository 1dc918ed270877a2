/*
 * Response bean that Gson fills from the JSON key "object" with a UserAccess; the field stays null
 * when that key is absent.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class GetUserAccess extends BaseBean {

	@SerializedName("object")
	UserAccess userAccess;

	public UserAccess getUserAccess() {
		return userAccess;
	}

	public void setUserAccess(UserAccess userAccess) {
		this.userAccess = userAccess;
	}

}
