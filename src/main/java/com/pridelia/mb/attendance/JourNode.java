package com.pridelia.mb.attendance;

import com.pridelia.mb.checkwork.CheckWorkNode;

/** A node of the journal copy / reviewer tree (see CheckWorkNode). */
public class JourNode extends CheckWorkNode {
	private static final long serialVersionUID = 1L;

	public JourNode(String text, String value) {
		super(text, value);
	}
}
