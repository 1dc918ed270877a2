/*
 * Mutable row model for the work lists. It holds the application fields (who applied, their
 * department, which app, when, the content and two integer states) and three fields that let the
 * same type stand for a day-header row. Nothing here ties a field to one kind of row; the code
 * that fills the items decides which fields each row uses.
 */
package com.pridelia.mb.bean;

/**
 * One row of the my-work lists (WorkBenchApplyFragment): an application, or a day header (label) showing
 * showTimeLabel; timeLabel is the row's day, used to join pages without a repeated header.
 */
public class WorkBenchApplyItem {
	/**
	 * Integer fields default to 0 when never set, so an unset state reads as 0 and not as missing.
	 */
	private int id;
	private String photoImg;
	private String appName;
	private String name;
	private String orgName;
	private String datetime;
	private int gdstate;
	private int approvalstate;
	private String applyContent;
	/**
	 * Defaults to false, so every item is an application row unless the filling code marks it as a
	 * header.
	 */
	private boolean label;
	private String timeLabel;
	private String showTimeLabel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhotoImg() {
		return photoImg;
	}

	public void setPhotoImg(String photoImg) {
		this.photoImg = photoImg;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getGdstate() {
		return gdstate;
	}

	public void setGdstate(int gdstate) {
		this.gdstate = gdstate;
	}

	public int getApprovalstate() {
		return approvalstate;
	}

	public void setApprovalstate(int approvalstate) {
		this.approvalstate = approvalstate;
	}

	public String getApplyContent() {
		return applyContent;
	}

	public void setApplyContent(String applyContent) {
		this.applyContent = applyContent;
	}

	public boolean isLabel() {
		return label;
	}

	public void setLabel(boolean label) {
		this.label = label;
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	public void setTimeLabel(String timeLabel) {
		this.timeLabel = timeLabel;
	}

	public String getShowTimeLabel() {
		return showTimeLabel;
	}

	public void setShowTimeLabel(String showTimeLabel) {
		this.showTimeLabel = showTimeLabel;
	}
}
