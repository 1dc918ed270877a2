/*
 * A mutable holder for one reply, filled by field name when parsed and changeable through its
 * setters. Its counts and praise flag can therefore be updated in place after a praise or reply
 * action without parsing it again.
 */
package com.pridelia.mb.bean;

/**
 * One reply under a share (msgReplyList of the share detail). msg_id is the message the reply
 * belongs to; praise and reply act on it.
 */
public class MsgReply {
	private int id;
	private int msg_id;
	private String name;
	private int oneMsgApproveCount;
	/**
	 * The field keeps the is prefix while its accessors are isPraise and setPraise, so parsing
	 * matches the JSON key isPraise.
	 */
	private boolean isPraise;
	/**
	 * The int counts default to 0 when their key is absent from the data.
	 */
	private int oneMsgReplyCount;
	private String reply_content;
	/**
	 * The reply time stays as the server's text; nothing here parses it.
	 */
	private String reply_time;
	/**
	 * A numeric user id, unlike the string userId of the application beans.
	 */
	private int userId;
	private String photo;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOneMsgApproveCount() {
		return oneMsgApproveCount;
	}
	public void setOneMsgApproveCount(int oneMsgApproveCount) {
		this.oneMsgApproveCount = oneMsgApproveCount;
	}
	public boolean isPraise() {
		return isPraise;
	}
	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}
	public int getOneMsgReplyCount() {
		return oneMsgReplyCount;
	}
	public void setOneMsgReplyCount(int oneMsgReplyCount) {
		this.oneMsgReplyCount = oneMsgReplyCount;
	}
	public String getReply_content() {
		return reply_content;
	}
	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}
	public String getReply_time() {
		return reply_time;
	}
	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
