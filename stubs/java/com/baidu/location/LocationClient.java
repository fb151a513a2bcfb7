/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here.
 * requestLocation answers from Android's LocationManager (last known GPS fix, then network fix)
 * and Geocoder for the address and city, calling the registered listeners with a BDLocation,
 * or with null when there is no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Answers the listeners at once; returns 0 when asked, 1 when not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		BDLocation result = locate();
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(result);
		}
		return 0;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeNetWorkLocation;
		try {
			if (option.openGps) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = BDLocation.TypeGpsLocation;
			}
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return null;
		}
		String addr = null;
		String city = null;
		try {
			List<Address> found = geocoder.getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					sb.append(a.getAddressLine(i));
				}
				addr = sb.toString();
				city = a.getLocality();
			}
		} catch (Exception e) {
			addr = null;
		}
		return new BDLocation(fix, type, addr, city);
	}
}
