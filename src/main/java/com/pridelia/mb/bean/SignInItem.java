/*
 * Holds one sign item's data: times and sections as strings, boxed Integer codes, two Double
 * values, remark text, a list of picture links, and an Android Bitmap next to a photoUrl string.
 * Most accessors store and return values unchanged. setImgUrl is the exception, because it
 * replaces the whole pics list with that single link. hasData starts true and pics starts empty,
 * while every other reference field starts null.
 */
package com.pridelia.mb.bean;

import android.graphics.Bitmap;

import com.pridelia.mb.base.BaseBean;

import java.util.ArrayList;

public class SignInItem extends BaseBean {

	/**
	 * 签到项的json请求bean
	 */


	private String signTime;// 签到时间
	/**
	 * Defaults to true, so a new item counts as having data until setHasData(false) is called.
	 */
	private boolean hasData = true;// 是否有数据
	/**
	 * The Integer codes are boxed, so they are null until set, and unboxing an unset one throws
	 * NullPointerException.
	 */
	private Integer signState;// 签到状态
	private String banciTimeSection;// 签到时间段
	private String banciTimeNowSection;// 当前班次时间段
	private Integer signCard;// 签到方式

	private String siteInfo;// 地点信息
	private String resultInfo;// 签到结果信息
	private Double longitude;// 经度
	private Double dimensionality;// 纬度
	private String reMark;// 备注
	private String normalTime;// 正常签到时间
	String signStateInfo;
	/**
	 * Starts as an empty list that setImgUrl clears and refills. setPics swaps in the caller's own
	 * list, which any later setImgUrl call then clears.
	 */
	private ArrayList<String> pics = new ArrayList<String>();// 图片链接
	private String banciName;
	private String signType;
	/**
	 * The getter isBeforOrAfter and the setter setBeforOrAfter follow the boolean JavaBean
	 * pattern, which drops "is" from the setter name.
	 */
	private boolean isBeforOrAfter;
	private String workType;
	private Integer baciId;
	private Integer isInOrOut;
	/**
	 * This is an Integer here, while Banci keeps its tanxingTime as a Double, so copying between
	 * them needs a conversion such as intValue().
	 */
	private Integer tanxingTime;
	private String weekDays;

	/**
	 * Holds a decoded Android Bitmap in memory next to photoUrl, and nothing here keeps the two in
	 * step.
	 */
	private Bitmap photo;

	private String photoUrl;


	String timeDetail;
	
	public String getWeekDays() {
		return weekDays;
	}
	public void setWeekDays(String weekDays) {
		this.weekDays = weekDays;
	}
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Stores the link and makes it the only entry in pics; for example, pics [a, b] becomes [c]
	 * after setImgUrl(c). A null argument gives a one-element list holding null. pics must not be
	 * null when this runs, since clear is called on it.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		pics.clear();
		pics.add(imgUrl);
	}

	/**
	 * This field is declared after its accessors, but Java fields are visible throughout the class
	 * wherever they are declared.
	 */
	private String imgUrl;

	public String getTimeDetail() {
		return timeDetail;
	}

	public void setTimeDetail(String timeDetail) {
		this.timeDetail = timeDetail;
	}

	public Integer getSignState() {
		return signState;
	}

	public void setSignState(Integer signState) {
		this.signState = signState;
	}

	public String getBanciTimeSection() {
		return banciTimeSection;
	}

	public void setBanciTimeSection(String banciTimeSection) {
		this.banciTimeSection = banciTimeSection;
	}

	public String getBanciTimeNowSection() {
		return banciTimeNowSection;
	}

	public void setBanciTimeNowSection(String banciTimeNowSection) {
		this.banciTimeNowSection = banciTimeNowSection;
	}

	public Integer getSignCard() {
		return signCard;
	}

	public void setSignCard(Integer signCard) {
		this.signCard = signCard;
	}

	public String getSiteInfo() {
		return siteInfo;
	}

	public void setSiteInfo(String siteInfo) {
		this.siteInfo = siteInfo;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getDimensionality() {
		return dimensionality;
	}

	public void setDimensionality(Double dimensionality) {
		this.dimensionality = dimensionality;
	}

	public String getReMark() {
		return reMark;
	}

	public void setReMark(String reMark) {
		this.reMark = reMark;
	}

	public String getNormalTime() {
		return normalTime;
	}

	public void setNormalTime(String normalTime) {
		this.normalTime = normalTime;
	}



	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getBanciName() {
		return banciName;
	}

	public void setBanciName(String banciName) {
		this.banciName = banciName;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public boolean isBeforOrAfter() {
		return isBeforOrAfter;
	}

	public void setBeforOrAfter(boolean isBeforOrAfter) {
		this.isBeforOrAfter = isBeforOrAfter;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public Integer getBaciId() {
		return baciId;
	}

	public void setBaciId(Integer baciId) {
		this.baciId = baciId;
	}

	public Integer getIsInOrOut() {
		return isInOrOut;
	}

	public void setIsInOrOut(Integer isInOrOut) {
		this.isInOrOut = isInOrOut;
	}

	public Integer getTanxingTime() {
		return tanxingTime;
	}

	public void setTanxingTime(Integer tanxingTime) {
		this.tanxingTime = tanxingTime;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public String getSignStateInfo() {
		return signStateInfo;
	}

	public void setSignStateInfo(String signStateInfo) {
		this.signStateInfo = signStateInfo;
	}

	
}
