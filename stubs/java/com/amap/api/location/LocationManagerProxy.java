/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (a location device, which is not rebuilt).
 * The fix comes from the system property "amap.location" = "longitude,latitude"; with none set the
 * listener gets a failed fix (error code ERROR_NO_FIX, no position). One fix per request, given on the
 * main thread; removeUpdates drops a fix not yet given.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationManagerProxy {
	public static final String LOCATION_PROPERTY = "amap.location";
	public static final int ERROR_NO_FIX = 33;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String value = System.getProperty(LOCATION_PROPERTY);
		final AMapLocation location = new AMapLocation(provider);
		if (value == null || value.trim().length() == 0) {
			Log.i("LocationManagerProxy", "no fix: " + LOCATION_PROPERTY + " is not set");
			location.setAMapException(new AMapLocException(ERROR_NO_FIX));
		} else {
			String[] parts = value.split(",");
			location.setLongitude(Double.parseDouble(parts[0].trim()));
			location.setLatitude(Double.parseDouble(parts[1].trim()));
		}
		location.setTime(System.currentTimeMillis());
		handler.post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}

	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
	}
}
