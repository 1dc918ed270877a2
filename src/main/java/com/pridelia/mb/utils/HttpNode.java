package com.pridelia.mb.utils;

import java.util.List;

/** The organisation tree of showOrgUser.action (Gson): departments "org_<n>", users with a non-empty iconCls. */
public class HttpNode {
	private String id, text, iconCls;
	private List<HttpNode> children;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getIconCls() {
		return iconCls;
	}

	public List<HttpNode> getChildren() {
		return children;
	}
}
