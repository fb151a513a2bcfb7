/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here:
 * the request's options. Only the GPS choice changes what the stand-in does.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
