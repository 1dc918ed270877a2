/*
 * A plain holder of one copy record, filled from the server's JSON by field name. It has only
 * getters, so its values are set only when the response is parsed.
 */
package com.pridelia.mb.bean;

/**
 * One copy of an application (getOneApply.action object.copyUserList[]): sendername copied it to recivername.
 */
public class ApplyCopyUser {
	String userId;
	String sendername;
	String recivername;
	String photo;
	String orgname;
	String rolename;
	/**
	 * Kept as the text sent by the server, with no date parsing here.
	 */
	String copydate;

	public String getUserId() {
		return userId;
	}

	public String getSendername() {
		return sendername;
	}

	public String getRecivername() {
		return recivername;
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

	public String getCopydate() {
		return copydate;
	}
}
