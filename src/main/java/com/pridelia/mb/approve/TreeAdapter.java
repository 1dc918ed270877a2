/*
 * Binds the approval person tree of Node items to CheckWorkTreeAdapter without adding behaviour.
 */
package com.pridelia.mb.approve;

import android.content.Context;

import com.pridelia.mb.checkwork.CheckWorkTreeAdapter;

public class TreeAdapter extends CheckWorkTreeAdapter<Node> {
	public TreeAdapter(Context context, Node rootNode) {
		super(context, rootNode);
	}
}
