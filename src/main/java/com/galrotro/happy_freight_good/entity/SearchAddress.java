/*
 * Holds one saved address as three Strings: its id, the address text and an area code. Each has a
 * plain getter and setter, none is parsed or checked, and all are null until set.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 常用地址
 */
public class SearchAddress {

	private String frequentAddressId;
	private String address;
	private String areaCode;

	public String getFrequentAddressId() {
		return frequentAddressId;
	}
	public void setFrequentAddressId(String frequentAddressId) {
		this.frequentAddressId = frequentAddressId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
