/*
 * Holds a city's name, code and its list of district Area entries.
 */
package com.galrotro.happy_freight_good.entity;

import java.util.ArrayList;

/**
 * 城市（assets/city_list）
 */
public class City {

	private String name;
	private String code;
	/**
	 * The districts of this city. It stays null until it is set.
	 */
	private ArrayList<Area> child;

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
	public ArrayList<Area> getChild() {
		return child;
	}
	public void setChild(ArrayList<Area> child) {
		this.child = child;
	}
}
