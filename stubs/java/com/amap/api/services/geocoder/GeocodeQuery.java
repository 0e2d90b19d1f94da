/*
 * Stand-in for the AMap search SDK's GeocodeQuery: an address (or place name) to find; the gazetteer
 * is searched whole, so the city is not kept.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String locationName;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}
}
