package com.pridelia.mb.bean;

/**
 * One attachment of an application, as a timeline message carries it (applyfile: [{fileName, filePath}]).
 */
public class ApplyFile {
	private String fileName;
	private String filePath;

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
