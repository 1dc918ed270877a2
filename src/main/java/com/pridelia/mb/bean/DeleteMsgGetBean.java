/*
 * Carries one untyped Object payload that callers must cast to the type they expect.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

public class DeleteMsgGetBean extends BaseBean{

	Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
