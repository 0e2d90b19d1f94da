/*
 * Stand-in for the AMap SDK's Marker: a marker on the map; it keeps its position and title.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final LatLng position;
	private final String title;
	private final List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		position = options.getPosition();
		title = options.getTitle();
		this.map = map;
	}

	/** Takes the marker off its map. */
	public void remove() {
		map.remove(this);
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
