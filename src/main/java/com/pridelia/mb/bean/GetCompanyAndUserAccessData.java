/*
 * Holds two strings, havekq and noexist, plus a list of EntAppId entries; all start null, and the
 * getter returns the stored list itself.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.util.ArrayList;

public class GetCompanyAndUserAccessData extends BaseBean {

	String havekq;
	String noexist;
	/**
	 * The list is null until set, so callers must check it before iterating.
	 */
	ArrayList<EntAppId> entAppIdlist;

	public String getHavekq() {
		return havekq;
	}

	public void setHavekq(String havekq) {
		this.havekq = havekq;
	}

	public String getNoexist() {
		return noexist;
	}

	public void setNoexist(String noexist) {
		this.noexist = noexist;
	}

	public ArrayList<EntAppId> getEntAppIdlist() {
		return entAppIdlist;
	}

	public void setEntAppIdlist(ArrayList<EntAppId> entAppIdlist) {
		this.entAppIdlist = entAppIdlist;
	}

}
