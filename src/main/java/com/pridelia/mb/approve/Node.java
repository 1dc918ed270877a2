package com.pridelia.mb.approve;

import com.pridelia.mb.checkwork.CheckWorkNode;

/** A node of the person tree of approvals, sharing and @-replies (see CheckWorkNode). */
public class Node extends CheckWorkNode {
	private static final long serialVersionUID = 1L;

	public Node(String text, String value) {
		super(text, value);
	}
}
