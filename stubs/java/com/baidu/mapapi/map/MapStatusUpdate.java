// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (outside library): where the
// map should look, and at what zoom (0 keeps the zoom).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
