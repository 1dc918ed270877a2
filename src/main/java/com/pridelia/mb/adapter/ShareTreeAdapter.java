package com.pridelia.mb.adapter;

import android.content.Context;

import com.pridelia.mb.approve.Node;
import com.pridelia.mb.checkwork.CheckWorkTreeAdapter;

import java.util.ArrayList;

/** The share tree: checks the people already chosen; those in noSelect get no check box and are never selected. */
public class ShareTreeAdapter extends CheckWorkTreeAdapter<Node> {

	public ShareTreeAdapter(Context context, Node rootNode, ArrayList<String> checkedIds) {
		this(context, rootNode, checkedIds, null);
	}

	public ShareTreeAdapter(Context context, Node rootNode, ArrayList<String> checkedIds, ArrayList<String> noSelect) {
		super(context, rootNode);
		for (Node n : allNodes) {
			if (checkedIds != null && checkedIds.contains(n.getValue())) n.setChecked(true);
			if (noSelect != null && noSelect.contains(n.getValue())) n.setCheckBox(false);
		}
	}
}
