// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (outside library, not served
// by any registry): one fix as LocationClient reports it, with only the getters the app calls.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	/** Full address, country first (e.g. "中国北京市海淀区上地十街10号"), or null without one. */
	public String getAddrStr() {
		return addrStr;
	}
}
