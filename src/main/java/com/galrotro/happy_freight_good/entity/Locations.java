/*
 * Holds one location string; being Serializable, it can be put into an Intent or Bundle as an
 * extra.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;

/**
 * 运输途经点，location 为 "经度,纬度"
 */
public class Locations implements Serializable {

	private String location;

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
