/*
 * Stand-in for the AMap SDK's MarkerOptions: what a marker is made from.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private boolean draggable;
	private boolean flat;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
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
}
