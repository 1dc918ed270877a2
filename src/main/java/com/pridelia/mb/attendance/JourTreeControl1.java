/*
 * Recursively copies an HttpNode tree into JourNode objects, as JourTreeControl does, except that
 * organisation nodes also get a check box. Root is built only on the first call per instance and
 * returned by every call, while nested calls add children under the passed parent.
 */
package com.pridelia.mb.attendance;

import com.pridelia.mb.utils.HttpNode;
import com.saas.mainpage.R;

import java.util.List;

public class JourTreeControl1 {
	HttpNode hn = null;
	List<HttpNode> list = null;
	JourNode newNode = null;
	JourNode parentNode = null;
	JourNode gparentNode = null;
	JourNode root = null;
	JourNode top = null;

	public JourNode getTree(HttpNode hn, JourNode parentNode) {
		if (root == null) {
			root = new JourNode(hn.getText(), hn.getId());
			root.setIcon(R.drawable.ent);
			root.setCheckBox(false);
			parentNode = root;
		}
		if (hn.getChildren() != null) {
			for (int i = 0; i < hn.getChildren().size(); i++) {
				newNode = new JourNode(hn.getChildren().get(i).getText(), hn.getChildren().get(i).getId());
				// A non-empty iconCls picks the user icon and anything else the org icon, but both
				// branches enable the check box.
				if(!"".equals(hn.getChildren().get(i).getIconCls())&&hn.getChildren().get(i).getIconCls() != null)
				{
					newNode.setIcon(R.drawable.user);
					newNode.setCheckBox(true);
				}
				else
				{
					newNode.setIcon(R.drawable.org);
					newNode.setCheckBox(true);
				}				
				newNode.setParent(parentNode);
				parentNode.add(newNode);
				// Recursing with newNode as parent hangs grandchildren under it; root is already
				// set, so it is not rebuilt.
				if (hn.getChildren().get(i).getChildren() != null)
					getTree(hn.getChildren().get(i), newNode);
			}
		}
		return root;
	}

}
