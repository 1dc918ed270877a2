/*
 * Plain mutable model for one field check-in record: its coordinates, text, date and image source,
 * all kept as strings with getter and setter pairs.
 */
package com.pridelia.mb.checkwork;

/**
 * 一条外勤签到记录（列表项）
 */
public class CheckWorkItem {
	/**
	 * The coordinates stay text, so any number parsing is left to the code that reads them; an
	 * unset value is null.
	 */
	private String locx; //纬度
	private String locy; //经度
	private String content;
	private String date;
	private String imgsrc;

	public String getLocx() {
		return locx;
	}

	public void setLocx(String locx) {
		this.locx = locx;
	}

	public String getLocy() {
		return locy;
	}

	public void setLocy(String locy) {
		this.locy = locy;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}
}
