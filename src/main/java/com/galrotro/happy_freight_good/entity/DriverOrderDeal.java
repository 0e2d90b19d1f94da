/*
 * Holds one driver who took an order. It is Serializable so OrderSubmitActivity can receive a list
 * of them through the "selectInfoArr" extra. That screen shows the name, num, truck type, price
 * with unit and truck count, and sends only truckpadroneId to the server.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;

/**
 * 抢单司机（随 Intent 传递）
 */
public class DriverOrderDeal implements Serializable {

	/**
	 * The only field sent back to the server in the confirmTrucks rows.
	 */
	private String truckpadroneId;
	private String name;
	private String image;
	/**
	 * Shown in the licence plate column of the order confirmation list.
	 */
	private String num;
	private String score;
	private String trucktypeName;
	/**
	 * Shown with unit appended and no separator, e.g. price "500" and unit "元/车" show as "500元/车".
	 */
	private String price;
	private String unit;
	private String load;
	/**
	 * Kept as text. OrderSubmitActivity parses it as an integer for the total and counts a
	 * non-numeric value as zero.
	 */
	private String truckCount;
	private String mobile;

	public String getTruckpadroneId() {
		return truckpadroneId;
	}
	public void setTruckpadroneId(String truckpadroneId) {
		this.truckpadroneId = truckpadroneId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getTrucktypeName() {
		return trucktypeName;
	}
	public void setTrucktypeName(String trucktypeName) {
		this.trucktypeName = trucktypeName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getLoad() {
		return load;
	}
	public void setLoad(String load) {
		this.load = load;
	}
	public String getTruckCount() {
		return truckCount;
	}
	public void setTruckCount(String truckCount) {
		this.truckCount = truckCount;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
