/*
 * Stand-in for the AMap search SDK's GeocodeResult: the query and the places found.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final GeocodeQuery query;
	private final List<GeocodeAddress> geocodeAddressList;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> geocodeAddressList) {
		this.query = query;
		this.geocodeAddressList = geocodeAddressList;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}
}
