/*
 * Response bean that Gson fills from the JSON key "object" with a single GetSignItem, leaving it
 * null when that key is absent.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class SignInBackData extends BaseBean {

			@SerializedName("object")
			GetSignItem getSignItem;

			public GetSignItem getGetSignItem() {
				return getSignItem;
			}

			public void setGetSignItem(GetSignItem getSignItem) {
				this.getSignItem = getSignItem;
			}

}
