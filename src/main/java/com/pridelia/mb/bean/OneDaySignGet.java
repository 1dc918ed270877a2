/*
 * Response bean that Gson fills from the JSON key "object" with one OneDaySignData, or leaves null
 * when that key is missing.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class OneDaySignGet extends BaseBean {

	@SerializedName("object")
	OneDaySignData oneDaySignData;

	public OneDaySignData getOneDaySignData() {
		return oneDaySignData;
	}

	public void setOneDaySignData(OneDaySignData oneDaySignData) {
		this.oneDaySignData = oneDaySignData;
	}

}
