/*
 * Wraps a single appId string; GetCompanyAndUserAccessData keeps these in its entAppIdlist.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

public class EntAppId extends BaseBean {

	String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
