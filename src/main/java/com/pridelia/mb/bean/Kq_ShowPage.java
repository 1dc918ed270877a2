/*
 * Response bean whose Kq_ShowPageData comes from the JSON key "object"; the second constructor
 * wraps data the caller already has.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class Kq_ShowPage extends BaseBean{
	@SerializedName("object")
	Kq_ShowPageData kq_ShowPageData;

	public Kq_ShowPageData getKq_ShowPageData() {
		return kq_ShowPageData;
	}

	/**
	 * Leaves the data null, as it stays when the JSON has no "object" key.
	 */
	public Kq_ShowPage() {

	}

	public void setKq_ShowPageData(Kq_ShowPageData kq_ShowPageData) {
		this.kq_ShowPageData = kq_ShowPageData;
	}

	public Kq_ShowPage(Kq_ShowPageData kq_ShowPageData) {
		super();
		this.kq_ShowPageData = kq_ShowPageData;
	}


}
