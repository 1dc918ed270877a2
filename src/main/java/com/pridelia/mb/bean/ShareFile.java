package com.pridelia.mb.bean;

import java.io.Serializable;

/**
 * One attachment of a share. The field is named shareid, the JSON key of the share's id.
 */
public class ShareFile implements Serializable {
	private int id;
	private int shareid;
	private String fileName;
	private String filePath;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getShareId() {
		return shareid;
	}
	public void setShareId(int shareId) {
		this.shareid = shareId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
