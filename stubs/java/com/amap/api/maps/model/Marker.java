/*
 * Stand-in for the AMap SDK's Marker: a marker on the map; it keeps what it is given.
 */
package com.amap.api.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private final boolean flat;
	private float rotateAngle;
	private int pixelX = -1;
	private int pixelY = -1;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
		draggable = options.isDraggable();
		flat = options.isFlat();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public boolean isFlat() {
		return flat;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	/** Pins the marker to a point of the screen (x, y in pixels of the map view). */
	public void setPositionByPixels(int x, int y) {
		pixelX = x;
		pixelY = y;
	}

	public int getPixelX() {
		return pixelX;
	}

	public int getPixelY() {
		return pixelY;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
