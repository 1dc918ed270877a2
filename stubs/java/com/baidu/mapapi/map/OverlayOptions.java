// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (outside library): the options
// of something put on the map (here only MarkerOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
