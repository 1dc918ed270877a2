/*
 * Response bean that Gson fills from the JSON key "object" with one nested
 * GetCompanyAndUserAccessData.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class GetCompanyAndUserAccess extends BaseBean {

	@SerializedName("object")
	GetCompanyAndUserAccessData GetCompanyAndUserAccessData;

	public GetCompanyAndUserAccessData getGetCompanyAndUserAccessData() {
		return GetCompanyAndUserAccessData;
	}

	public void setGetCompanyAndUserAccessData(
			GetCompanyAndUserAccessData getCompanyAndUserAccessData) {
		// The field shares its name with its type, and the parameter starts lowercase, so this
		// line assigns the field.
		GetCompanyAndUserAccessData = getCompanyAndUserAccessData;
	}

}
