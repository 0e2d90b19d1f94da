/*
 * Stand-in for the AMap SDK's BitmapDescriptor: a marker's icon (no map is drawn, so it holds nothing).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
