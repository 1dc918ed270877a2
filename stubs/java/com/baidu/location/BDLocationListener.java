// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (outside library):
// the callback LocationClient reports a fix to, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
