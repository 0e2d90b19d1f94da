/*
 * Stand-in for the AMap SDK's Marker: a marker on the map; it keeps its position and title.
 */
package com.amap.api.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setRotateAngle(float rotateAngle) {
	}

	public void setPositionByPixels(int x, int y) {
	}

	public void showInfoWindow() {
	}
}
