// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory (outside library).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, 0);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom);
	}
}
