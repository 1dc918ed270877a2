package com.pridelia.mb.contacts;

import com.pridelia.mb.checkwork.CheckWorkNode;

/** A node of the contacts tree: a CheckWorkNode with what the contacts list tells of a person or department. */
public class TreeNode extends CheckWorkNode {
	private static final long serialVersionUID = 1L;
	private boolean isOrg, isUser;
	private String leaderName, mobile;
	private int birthImage = -1;

	public TreeNode(String text, String value) {
		super(text, value);
	}

	public void setIsOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}

	public void setIsUser(boolean isUser) {
		this.isUser = isUser;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** The cake shown beside a user whose birthday is within three days. */
	public void setBirthImage(int birthImage) {
		this.birthImage = birthImage;
	}

	public int getBirthImage() {
		return birthImage;
	}
}
