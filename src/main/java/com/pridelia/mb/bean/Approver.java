package com.pridelia.mb.bean;

/**
 * One approver's step of an application (getOneApply.action object.approverList[]); state 0 pending, 1 refused,
 * 2 agreed, 3 handed on to takeovername.
 */
public class Approver {
	String userId;
	String name;
	String photo;
	String orgname;
	String rolename;
	String content;
	String state;
	String approdate;
	String takeovername;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getOrgname() {
		return orgname;
	}

	public String getRolename() {
		return rolename;
	}

	public String getContent() {
		return content;
	}

	public String getState() {
		return state;
	}

	public String getApprodate() {
		return approdate;
	}

	public String getTakeovername() {
		return takeovername;
	}
}
