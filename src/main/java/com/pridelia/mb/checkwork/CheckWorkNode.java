/*
 * A serializable tree node that holds display text, a value, an icon id and flags for checked,
 * expanded and whether a checkbox is shown. Parent links and child lists are set separately, so
 * building a tree needs both setParent on the child and add on the parent. Depth, collapsed state
 * and ancestry are all found by walking up the parent chain, with the root being the node whose
 * parent is null.
 */
package com.pridelia.mb.checkwork;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckWorkNode implements Serializable{	
	private static final long serialVersionUID = 1L;
	private CheckWorkNode parent;
	private List<CheckWorkNode> children = new ArrayList<CheckWorkNode>();
	private String text;
	private String value;
	/**
	 * Stays -1 until setIcon is called.
	 */
	private int icon = -1;
	private boolean isChecked = false;
	private boolean isExpanded = false;
	private boolean hasCheckBox = true;
	public CheckWorkNode(){}
	public CheckWorkNode(String text, String value){
		this.text = text;
		this.value = value;
	}
	public void setParent(CheckWorkNode parent){
		this.parent = parent;
	}
	
	public CheckWorkNode getParent(){ return parent; }
	
	public void setText(String text) {
		this.text = text;
	}
	public String getText(){ return text; }
	public void setValue(String value){
		this.value = value;
	}
	public String getValue(){ return value; }
	public void setIcon(int icon_id){
		icon = icon_id;
	}
	public int getIcon(){ return icon; }
	
	public boolean isRoot(){
		return parent == null;
	}
	
	public List<CheckWorkNode> getChildren(){
		return children;
	}
	
	/**
	 * 增加一个新的结点
	 * @param child
	 */
	public void add(CheckWorkNode child){
		// CheckWorkNode does not override equals, so contains compares identity: adding the same
		// object twice is ignored, but a separate node with equal text and value is added.
		if ( ! children.contains(child)) children.add(child);
	}
	
	/**
	 * 清除所有的子结点
	 */
	public void clear(){
		children.clear();
	}
	
	/**
	 * 移除一个老的结点
	 * @param child
	 */
	public void remove(CheckWorkNode child){
		if (children.contains(child)) children.remove(child);
	}
	
	/**
	 * 移除指定位置的结点
	 * @param location
	 */
	public void remove(int location){
		// Throws IndexOutOfBoundsException for a position outside 0..size-1, as ArrayList does.
		children.remove(location);
	}
	
	public int getLevel(){
		// The root is level 0 and each step down adds one, so a grandchild of the root is level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
	
	public void setChecked(boolean state){
		isChecked = state;
	}
	
	public boolean isChecked(){
		return isChecked;
	}
	
	public void setCheckBox(boolean state){
		hasCheckBox = state;
	}
	
	public boolean hasCheckBox(){
		return hasCheckBox;
	}
	
	public boolean isLeaf(){
		return children.size() < 1;
	}
	
	public boolean isExpanded(){
		return isExpanded;
	}
	
	public void setExpanded(boolean state){
		isExpanded = state;
	}
	
	/**
	 * The root reports its own state; any other node is true as soon as an ancestor is collapsed.
	 * Example: the root is expanded, child A is collapsed and G is A's child. G gives true because
	 * A is not expanded, while A gives the root's !isExpanded, which is false.
	 */
	public boolean isParentCollapsed(){
		return parent == null ? ! isExpanded : 
			   parent.isExpanded() ? parent.isParentCollapsed() : true;
	}
	
	public boolean isParent(CheckWorkNode node){
		// Returns false at the root; otherwise it checks each ancestor in turn up to the root.
		return parent == null ? false : node.equals(parent) ? true : parent.isParent(node);
	}
}
