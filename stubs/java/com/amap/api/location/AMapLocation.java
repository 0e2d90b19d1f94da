/*
 * Stand-in for the AMap location SDK's AMapLocation: a location fix, or a failed one with its error code.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
