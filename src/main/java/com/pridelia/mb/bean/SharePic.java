/*
 * Mutable holder for one picture of a share, with its id, file name and path as plain getter and
 * setter pairs.
 */
package com.pridelia.mb.bean;

import java.io.Serializable;

/**
 * One picture of a share.
 */
public class SharePic implements Serializable {
	/**
	 * A primitive int, so a picture whose id was never set reads as 0.
	 */
	private int id;
	private String picName;
	private String picPath;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
