/*
 * Turns an HttpNode hierarchy into a Node tree for the picker, recursing depth-first and returning
 * the same root on every call. The root is kept in an instance field, so one instance builds one
 * tree.
 */
package com.pridelia.mb.approve;

import com.pridelia.mb.utils.HttpNode;
import com.saas.mainpage.R;

import java.util.List;

public class TreeControl {
	HttpNode hn = null;
	List<HttpNode> list = null;
	Node newNode = null;
	Node parentNode = null;
	Node gparentNode = null;
	Node root = null;
	Node top = null;
	
	public Node getTree(HttpNode hn, Node parentNode)
	{
		// The first call makes the root from hn itself and attaches children to it, ignoring the
		// parentNode argument.
		if(root == null){
			root = new Node(hn.getText(),hn.getId());
			root.setIcon(R.drawable.ent);
			root.setCheckBox(false);
			parentNode = root;
		}
		
		if(hn.getChildren() != null){
			for(int i=0;i<hn.getChildren().size();i++){
				newNode = new Node(hn.getChildren().get(i).getText(),hn.getChildren().get(i).getId());
				// A child with a non-empty icon class becomes a checkable user node; otherwise it
				// becomes an uncheckable organisation node.
				if(("".equals(hn.getChildren().get(i).getIconCls()) == false) && (hn.getChildren().get(i).getIconCls() != null)){
					newNode.setIcon(R.drawable.user);
					newNode.setCheckBox(true);
				}else{
					newNode.setIcon(R.drawable.org);
					newNode.setCheckBox(false);
				}
				newNode.setParent(parentNode);
				parentNode.add(newNode);
				if(hn.getChildren().get(i).getChildren() != null){
					getTree(hn.getChildren().get(i),newNode);
				}
			}
		}
		return root;
	}
	
}
