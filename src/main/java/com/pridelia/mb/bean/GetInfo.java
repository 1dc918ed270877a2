/*
 * Carries one untyped Object payload that callers must cast before use.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

public class GetInfo extends BaseBean {

	Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
	
}
