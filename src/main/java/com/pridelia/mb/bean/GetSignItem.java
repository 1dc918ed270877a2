/*
 * Flat record of one sign entry. When Gson reads it, each field binds to the JSON key of the same
 * name, since none carries @SerializedName. The same type appears alone in SignInBackData, as a
 * day list in OneDaySignData and as nested lists in Kq_ShowPageData. Every field is boxed or a
 * reference, so any key missing from the JSON leaves that field null, and the setters store values
 * without checks.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.math.BigDecimal;

public class GetSignItem extends BaseBean {

	/**
	 * Ids and numeric codes are Double, not an integer type, so a JSON 12 arrives as 12.0; callers
	 * needing an int must check for null and then convert.
	 */
	Double banciTimeId;
	Double entId;
	String glkh;
	String gllxr;
	Double id;
	/**
	 * Boxed Booleans have three states: true, false, or null when the JSON lacks the key.
	 */
	Boolean isSignDev;
	Boolean isSignIp;
	Double isinOrout;
	/**
	 * Times are kept as the raw JSON strings, and nothing here parses or validates their format.
	 */
	String jiabanTime;
	String shouldSignTime;
	/**
	 * BigDecimal keeps each loc value's decimal digits exactly as written in the JSON, instead of
	 * rounding them through a binary double.
	 */
	BigDecimal locx;
	BigDecimal locy;
	BigDecimal locz;
	String picUrl;
	String remark;
	String signAddress;
	String signCity;
	String signDevId;
	String signIp;
	Double signState;
	String signTime;
	Double signWay;
	String timeDetail;
	String dayTime;


	public String getDayTime() {
		return dayTime;
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	/**
	 * This field is declared after the dayTime accessors, but field order does not matter, since
	 * Gson binds it by name like the others.
	 */
	Double userId;

	public Double getBanciTimeId() {
		return banciTimeId;
	}
	public void setBanciTimeId(Double banciTimeId) {
		this.banciTimeId = banciTimeId;
	}
	public Double getEntId() {
		return entId;
	}
	public void setEntId(Double entId) {
		this.entId = entId;
	}
	public String getGlkh() {
		return glkh;
	}
	public void setGlkh(String glkh) {
		this.glkh = glkh;
	}
	public String getGllxr() {
		return gllxr;
	}
	public void setGllxr(String gllxr) {
		this.gllxr = gllxr;
	}
	public Double getId() {
		return id;
	}
	public void setId(Double id) {
		this.id = id;
	}
	public Boolean getIsSignDev() {
		return isSignDev;
	}
	public void setIsSignDev(Boolean isSignDev) {
		this.isSignDev = isSignDev;
	}
	public Boolean getIsSignIp() {
		return isSignIp;
	}
	public void setIsSignIp(Boolean isSignIp) {
		this.isSignIp = isSignIp;
	}
	public Double getIsinOrout() {
		return isinOrout;
	}
	public void setIsinOrout(Double isinOrout) {
		this.isinOrout = isinOrout;
	}
	public String getJiabanTime() {
		return jiabanTime;
	}
	public void setJiabanTime(String jiabanTime) {
		this.jiabanTime = jiabanTime;
	}
	public BigDecimal getLocx() {
		return locx;
	}
	public void setLocx(BigDecimal locx) {
		this.locx = locx;
	}
	public BigDecimal getLocy() {
		return locy;
	}
	public void setLocy(BigDecimal locy) {
		this.locy = locy;
	}
	public BigDecimal getLocz() {
		return locz;
	}
	public void setLocz(BigDecimal locz) {
		this.locz = locz;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSignAddress() {
		return signAddress;
	}
	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}
	public String getSignCity() {
		return signCity;
	}
	public void setSignCity(String signCity) {
		this.signCity = signCity;
	}
	public String getSignDevId() {
		return signDevId;
	}
	public void setSignDevId(String signDevId) {
		this.signDevId = signDevId;
	}
	public String getSignIp() {
		return signIp;
	}
	public void setSignIp(String signIp) {
		this.signIp = signIp;
	}
	public Double getSignState() {
		return signState;
	}
	public void setSignState(Double signState) {
		this.signState = signState;
	}
	public String getSignTime() {
		return signTime;
	}
	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
	public Double getSignWay() {
		return signWay;
	}
	public void setSignWay(Double signWay) {
		this.signWay = signWay;
	}
	public String getTimeDetail() {
		return timeDetail;
	}
	public void setTimeDetail(String timeDetail) {
		this.timeDetail = timeDetail;
	}
	public Double getUserId() {
		return userId;
	}
	public void setUserId(Double userId) {
		this.userId = userId;
	}

	public String getShouldSignTime() {
		return shouldSignTime;
	}

	public void setShouldSignTime(String shouldSignTime) {
		this.shouldSignTime = shouldSignTime;
	}

}
