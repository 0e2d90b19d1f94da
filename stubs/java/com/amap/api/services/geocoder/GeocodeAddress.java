/*
 * Stand-in for the AMap search SDK's GeocodeAddress: one place found by forward geocoding.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Keeps only these five values, whereas the AMap class also gives township, adcode and more.
 */
public class GeocodeAddress {
	private final String formatAddress;
	private final String province;
	private final String city;
	private final String district;
	private final LatLonPoint latLonPoint;

	GeocodeAddress(String formatAddress, String province, String city, String district, LatLonPoint latLonPoint) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.district = district;
		this.latLonPoint = latLonPoint;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
