/*
 * Pairs a raw Map with a day's list of GetSignItem entries.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.util.ArrayList;
import java.util.Map;

public class OneDaySignData extends BaseBean {

	/**
	 * The Map is a raw type, so its keys and values come back as Object and need casts before use.
	 */
	Map oneDaySign;
	ArrayList<GetSignItem> signList1;
	public Map getOneDaySign() {
		return oneDaySign;
	}
	public void setOneDaySign(Map oneDaySign) {
		this.oneDaySign = oneDaySign;
	}
	public ArrayList<GetSignItem> getSignList1() {
		return signList1;
	}
	public void setSignList1(ArrayList<GetSignItem> signList1) {
		this.signList1 = signList1;
	}


}
