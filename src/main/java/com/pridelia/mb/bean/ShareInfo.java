/*
 * Holds one shared post: ids and counters as ints, text fields, lists of SharePic and ShareFile, a
 * praise flag and a pageFlag string. The getters and setters store and return values as given,
 * including the list objects themselves, with no checks or derived values.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.util.ArrayList;

public class ShareInfo extends BaseBean{
	/**
	 * Primitive ints default to 0, so a missing JSON key or an unset id reads as 0, which cannot
	 * be told apart from a real zero.
	 */
	private int shareId;
	private String crateTime;
	/**
	 * Both lists are null until set, so callers must check them before iterating.
	 */
	private ArrayList<SharePic> pics;
	private int userId;
	private String shareContent;
	private String name;
	private int replyCounts;
	private int approveCounts;
	private String photo;
	/**
	 * Names and ids are kept as two separate strings, and nothing here splits them or keeps them
	 * in step.
	 */
	private String copyusernames;
	private String copyuserIds;
	private int gdstate;
	private ArrayList<ShareFile> fileList;
	/**
	 * The accessors follow the boolean pattern isPraise()/setPraise, while Gson binds the field by
	 * its own name, isPraise.
	 */
	private boolean isPraise;
	//详情是否被删除的标识
	private String pageFlag=null;
	public int getShareId() {
		return shareId;
	}
	public String getCopyuserIds() {
		return copyuserIds;
	}
	public void setCopyuserIds(String copyuserIds) {
		this.copyuserIds = copyuserIds;
	}
	public void setShareId(int shareId) {
		this.shareId = shareId;
	}
	public String getCrateTime() {
		return crateTime;
	}
	public void setCrateTime(String crateTime) {
		this.crateTime = crateTime;
	}
	public String getCopyusernames() {
		return copyusernames;
	}
	public void setCopyusernames(String copyusernames) {
		this.copyusernames = copyusernames;
	}
	public ArrayList<ShareFile> getFileList() {
		return fileList;
	}
	public void setFileList(ArrayList<ShareFile> fileList) {
		this.fileList = fileList;
	}
	public int getGdstate() {
		return gdstate;
	}
	public void setGdstate(int gdstate) {
		this.gdstate = gdstate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public ArrayList<SharePic> getPics() {
		return pics;
	}
	public void setPics(ArrayList<SharePic> pics) {
		this.pics = pics;
	}
	public int getReplyCounts() {
		return replyCounts;
	}
	public void setReplyCounts(int replyCounts) {
		this.replyCounts = replyCounts;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getApproveCounts() {
		return approveCounts;
	}
	public void setApproveCounts(int approveCounts) {
		this.approveCounts = approveCounts;
	}
	public String getPageFlag() {
		return pageFlag;
	}
	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}
	public boolean isPraise() {
		return isPraise;
	}
	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}
}
