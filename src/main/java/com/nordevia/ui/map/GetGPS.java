/*
 * Reads the last known location once, at construction, trying the GPS provider first and falling
 * back to the network provider when GPS has none. Without location permission or any fix, both
 * getters return 0.
 */
package com.nordevia.ui.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取手机最近一次的位置（先 GPS 后网络），没有时经纬度为 0
 */
public class GetGPS {
	private Location location;

	public GetGPS(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			location = null;
		}
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}
}
