/*
 * Holds a province's name and code plus its cities in child, an ArrayList of City. getChild
 * returns that same list object, so a caller that edits it also changes this Province.
 */
package com.galrotro.happy_freight_good.entity;

import java.util.ArrayList;

/**
 * 省份（assets/city_list）
 */
public class Province {

	private String name;
	private String code;
	private ArrayList<City> child;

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
	public ArrayList<City> getChild() {
		return child;
	}
	public void setChild(ArrayList<City> child) {
		this.child = child;
	}
}
