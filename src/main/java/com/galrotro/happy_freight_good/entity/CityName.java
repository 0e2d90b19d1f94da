/*
 * Holds a single city name. It is Serializable so it can travel inside Intent extras.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;

/**
 * 司机常跑城市
 */
public class CityName implements Serializable {

	private String cityName;

	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
