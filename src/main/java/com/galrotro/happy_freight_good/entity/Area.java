/*
 * Holds a district's name and code, one of the children of a City.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 区县（assets/city_list）
 */
public class Area {

	private String name;
	private String code;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
