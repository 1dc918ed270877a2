/*
 * Turns an HttpNode hierarchy into a CheckWorkNode tree, depth first. The root is created once, on
 * the first call, and kept in a field. On that call the parentNode argument is replaced by the
 * root; later calls on the same instance attach to the given parent and return the same root.
 */
package com.pridelia.mb.checkwork;

import com.pridelia.mb.utils.HttpNode;
import com.saas.mainpage.R;

import java.util.List;

public class CheckWorkTreeControl {
	HttpNode hn = null;
	List<HttpNode> list = null;
	CheckWorkNode newNode = null;
	CheckWorkNode parentNode = null;
	CheckWorkNode gparentNode = null;
	CheckWorkNode root = null;
	CheckWorkNode top=null;
	public CheckWorkNode getTree(HttpNode hn,CheckWorkNode parentNode){
		if(root==null){
			root = new CheckWorkNode(hn.getText(),hn.getId());
			root.setIcon(R.drawable.ent);
			root.setCheckBox(false);
			parentNode = root;
		}
		if(hn.getChildren()!=null){
			for(int i = 0;i < hn.getChildren().size(); i++){	
				newNode = new CheckWorkNode(hn.getChildren().get(i).getText(),hn.getChildren().get(i).getId());
				// A child with a null or empty icon class gets the organisation icon; any other
				// gets the user icon. Both kinds get a checkbox.
				if("".equals(hn.getChildren().get(i).getIconCls())||hn.getChildren().get(i).getIconCls()==null){
					newNode.setIcon(R.drawable.org);
					newNode.setCheckBox(true);
				}else{
					newNode.setIcon(R.drawable.user);
					newNode.setCheckBox(true);
				}
				newNode.setParent(parentNode);
				parentNode.add(newNode);
				// Recursion happens only for children that have a child list, and the new node is
				// passed as their parent.
				if(hn.getChildren().get(i).getChildren()!=null){
					getTree(hn.getChildren().get(i),newNode);
				}
			}
		}
		return root;
	}
	
}
