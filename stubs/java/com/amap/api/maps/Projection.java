/*
 * Stand-in for the AMap SDK's Projection: the visible region follows the map's camera and the view's size
 * (web-mercator scale: 256 px tiles, 2^zoom tiles round the world).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public VisibleRegion getVisibleRegion() {
		double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, camera.zoom));
		LatLng c = camera.target;
		double halfLng = width * degreesPerPixel / 2;
		double halfLat = height * degreesPerPixel * Math.cos(Math.toRadians(c.latitude)) / 2;
		return new VisibleRegion(new LatLngBounds(new LatLng(c.latitude - halfLat, c.longitude - halfLng),
				new LatLng(c.latitude + halfLat, c.longitude + halfLng)));
	}
}
