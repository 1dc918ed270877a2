package com.pridelia.mb.bean;

import java.io.Serializable;

/**
 * One application as getOneApply.action returns it (object.oneApplyMap); numbers are read as text and parsed by
 * the callers. Serializable: AddApprovalOpinionActivity receives it in a Bundle.
 */
public class OneApply implements Serializable {
	private static final long serialVersionUID = 1L;
	String userId;
	String uname;
	String orgname;
	String rolename;
	String photo;
	String appName;
	String applyContent;
	String datetime;
	String fileName;
	String filePath;
	String approvalstate;
	String isapprove;

	public String getUserId() {
		return userId;
	}

	public String getUname() {
		return uname;
	}

	public String getOrgname() {
		return orgname;
	}

	public String getRolename() {
		return rolename;
	}

	public String getPhoto() {
		return photo;
	}

	public String getAppName() {
		return appName;
	}

	public String getApplyContent() {
		return applyContent;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getApprovalstate() {
		return approvalstate;
	}

	public String getIsapprove() {
		return isapprove;
	}
}
