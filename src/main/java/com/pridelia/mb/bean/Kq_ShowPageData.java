/*
 * Groups a list of SignTime entries, one Banci and a list of GetSignItem lists. The getters and
 * setters pass the live collections in and out without copying them.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.util.ArrayList;

public class Kq_ShowPageData extends BaseBean {

	/**
	 * Starts as an empty list, so the no-argument path never yields null here, though a setter or
	 * the two-argument constructor can replace it with null.
	 */
	private ArrayList<SignTime> kqTimeList = new ArrayList<SignTime>();

	private Banci banciMap;
	/**
	 * Unlike kqTimeList it has no default, and neither constructor sets it, so it stays null until
	 * setSignList is called.
	 */
	private ArrayList<ArrayList<GetSignItem>> signList;

	public Kq_ShowPageData() {
	
	}
	public Kq_ShowPageData(ArrayList<SignTime> kqTimeList, Banci banciMap) {
		this.kqTimeList = kqTimeList;
		this.banciMap = banciMap;
	}

	public ArrayList<SignTime> getKqTimeList() {
		return kqTimeList;
	}

	public void setKqTimeList(ArrayList<SignTime> kqTimeList) {
		this.kqTimeList = kqTimeList;
	}

	public Banci getBanciMap() {
		return banciMap;
	}

	public void setBanciMap(Banci banciMap) {
		this.banciMap = banciMap;
	}

	public ArrayList<ArrayList<GetSignItem>> getSignList() {
		return signList;
	}

	public void setSignList(ArrayList<ArrayList<GetSignItem>> signList) {
		this.signList = signList;
	}

}
