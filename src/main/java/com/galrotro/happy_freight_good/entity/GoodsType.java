/*
 * Pairs a goods type code with its display name; both Strings stay null until set.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 货物类型
 */
public class GoodsType {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
