/*
 * Reads the JSON key "object" into isPraise as a String, so callers compare text rather than a
 * boolean.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class PraiseGetBean extends BaseBean {

	@SerializedName("object")
	String isPraise;

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

}
