/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here:
 * told each location fix, or null when there is none.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
