/*
 * Response bean that Gson fills from the JSON key "object" with a OneApplyDeatil, which groups a
 * OneApply and its related lists.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class GetOneApply extends BaseBean {

	@SerializedName("object")
	OneApplyDeatil oneApplyDeatil;

	public OneApplyDeatil getOneApplyDeatil() {
		return oneApplyDeatil;
	}

	public void setOneApplyDeatil(OneApplyDeatil oneApplyDeatil) {
		this.oneApplyDeatil = oneApplyDeatil;
	}

}
