/*
 * Plain holder for a contact: id, name, phone, email, photo, sex, birth date and department.
 * userId stays null until it is set, and sex defaults to the zero char. setOrganization does not
 * add the user to that department's users set.
 */
package com.pridelia.saas.sys.entity;

import java.util.Date;

/**
 * 用户（通讯录中的联系人）
 */
public class User {
	private Integer userId;
	private String name;
	private String moblePhone;
	private String email;
	private String photo;
	private char sex;
	private Date birth;
	private Organization organization;

	public Integer getUserId() {
		return userId;
	}

	/**
	 * The setter takes an int, so it can't set the id back to null.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoblePhone() {
		return moblePhone;
	}

	public void setMoblePhone(String moblePhone) {
		this.moblePhone = moblePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	public Date getBirth() {
		return birth;
	}

	public void setBirth(Date birth) {
		this.birth = birth;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
}
