/*
 * Holds one attendance time slot: its id and the clock-in and clock-out times as text, with plain
 * accessors.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

/**
 * 班次的一个打卡时间段（showKqPage.action 的 kqTimeList 项）
 */
public class SignTime extends BaseBean {
	/**
	 * A boxed Double rather than a primitive, so an id absent from the data stays null, and a
	 * numeric id such as 3 is held as 3.0.
	 */
	private Double id;// 时间段id
	private String signInTime;// 上班时间
	private String signOutTime;// 下班时间

	public Double getId() {
		return id;
	}

	public void setId(Double id) {
		this.id = id;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}
}
