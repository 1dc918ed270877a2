/*
 * Response bean whose appids string Gson reads from the JSON key "object", not from "appids".
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class GetCompanyAccess extends BaseBean {

	@SerializedName("object")
	private String appids;
	/**
	 * The no-argument constructor leaves appids null, and Gson can build instances through it.
	 */
	public GetCompanyAccess() {
	}

	public GetCompanyAccess(String appids) {
		this.appids = appids;
	}

	public String getAppids() {
		return appids;
	}

	public void setAppids(String appids) {
		this.appids = appids;
	}

}
