/*
 * Holds a location as latitude, longitude, address text and city. It has plain fields and no table
 * mapping, so it is not stored by itself.
 */
package com.lordador.myhelper.data.base;

/**
 * Where a note was written.
 */
public class LocationInfo {

	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
