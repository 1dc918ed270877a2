/*
 * Tree of departments and people in which each node holds identity, leader, contact and birthday
 * fields plus its own child list, so one root object carries the whole tree. Gson fills private
 * fields by name, which is how leaderId, pOrgId and userOrg, having only getters, get their
 * values.
 */
package com.pridelia.mb.contacts;

import java.util.List;

/** The contacts tree as getContacts.action sends it (Gson), or as TabFragment rebuilds it from the database. */
public class ContactsNode {
	/**
	 * Any of these that the JSON lacks stays null; there is no default.
	 */
	private String id, text, leaderName, leaderId, pOrgId, userOrg, mobile, email, photo, birth;
	/**
	 * isOrg and isUser are separate flags, so nothing here stops a node from having both set or
	 * neither.
	 */
	private boolean isOrg, isUser;
	private char sex;
	/**
	 * Null on a node whose data has no children entry, so code that walks the tree must check
	 * before iterating.
	 */
	private List<ContactsNode> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getIsOrg() {
		return isOrg;
	}

	public void setIsOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}

	public boolean getIsUser() {
		return isUser;
	}

	public void setIsUser(boolean isUser) {
		this.isUser = isUser;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getpOrgId() {
		return pOrgId;
	}

	public String getUserOrg() {
		return userOrg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public List<ContactsNode> getChildren() {
		return children;
	}

	public void setChildren(List<ContactsNode> children) {
		this.children = children;
	}
}
