/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (a location device, which is not rebuilt).
 * The fix comes from the system property "amap.location" = "longitude,latitude"; with none set there is
 * no fix and the listener is not called. One fix per request, given on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationManagerProxy {
	public static final String LOCATION_PROPERTY = "amap.location";

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.trim().length() == 0) {
			Log.i("LocationManagerProxy", "no fix: " + LOCATION_PROPERTY + " is not set");
			return;
		}
		String[] parts = value.split(",");
		final AMapLocation location = new AMapLocation(provider);
		location.setLongitude(Double.parseDouble(parts[0].trim()));
		location.setLatitude(Double.parseDouble(parts[1].trim()));
		location.setTime(System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}

	public void setGpsEnable(boolean enable) {
	}
}
