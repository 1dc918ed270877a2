/*
 * Plain holder for a department: its id, name, leader and parent, plus raw sets of child
 * departments and member users, which both start empty. Setters only assign, so setting a parent
 * does not add this department to the parent's children; callers keep both sides of the tree in
 * step. getOrgId returns null until an id is set.
 */
package com.pridelia.saas.sys.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * 部门（组织机构），含下级部门和部门中的用户
 */
public class Organization {
	private Integer orgId;
	private String name;
	private User orgLeader;
	private Organization parentOrg;
	private Set children = new HashSet();
	private Set users = new HashSet();

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public User getOrgLeader() {
		return orgLeader;
	}

	public void setOrgLeader(User orgLeader) {
		this.orgLeader = orgLeader;
	}

	public Organization getParentOrg() {
		return parentOrg;
	}

	public void setParentOrg(Organization parentOrg) {
		this.parentOrg = parentOrg;
	}

	public Set getChildren() {
		return children;
	}

	public void setChildren(Set children) {
		this.children = children;
	}

	public Set getUsers() {
		return users;
	}

	public void setUsers(Set users) {
		this.users = users;
	}
}
