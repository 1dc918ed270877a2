// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (outside library):
// the request settings the app gives LocationClient.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: the stand-in reports the device's own coordinates unconverted. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Kept only: the stand-in reports once per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
