/*
 * Holds a banciName string and a tanxingTime Double; the accessors store and return each value
 * unchecked.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

public class Banci extends BaseBean {
	private String banciName;

	/**
	 * The Double is boxed, so it is null until set and must be checked before unboxing.
	 */
	private Double tanxingTime;
	public String getBanciName() {
		return banciName;
	}

	public void setBanciName(String banciName) {
		this.banciName = banciName;
	}

	public Double getTanxingTime() {
		return tanxingTime;
	}

	public void setTanxingTime(Double tanxingTime) {
		this.tanxingTime = tanxingTime;
	}

}
