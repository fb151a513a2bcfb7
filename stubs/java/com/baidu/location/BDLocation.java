/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here:
 * a fix from Android's LocationManager with the address Geocoder gives for it.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	/** The kind of fix (getLocType). */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location location;
	private final int locType;
	private final String addrStr;
	private final String city;

	BDLocation(Location location, int locType, String addrStr, String city) {
		this.location = location;
		this.locType = locType;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public float getSpeed() {
		return location.getSpeed() * 3.6f;
	}

	public int getSatelliteNumber() {
		return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}
}
