/*
 * Holds one driver record from a search as nine Strings, each read and written only through its
 * own getter and setter. Nothing is parsed or checked: truckpadroneScore, truckCapacity, truckNum
 * and mobile stay text, so a caller that needs a number converts it itself. A score passed to
 * Utils.setStars must parse as a double, or Double.parseDouble throws. Every field is null until
 * its setter runs.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 按城市、车型搜索到的司机
 */
public class DriverSearch {

	private String truckpadroneId;
	private String truckpadroneName;
	private String truckpadroneScore;
	private String image;
	private String truckNum;
	private String truckTypeName;
	private String truckCapacity;
	private String cityName;
	private String mobile;

	public String getTruckpadroneId() {
		return truckpadroneId;
	}
	public void setTruckpadroneId(String truckpadroneId) {
		this.truckpadroneId = truckpadroneId;
	}
	public String getTruckpadroneName() {
		return truckpadroneName;
	}
	public void setTruckpadroneName(String truckpadroneName) {
		this.truckpadroneName = truckpadroneName;
	}
	public String getTruckpadroneScore() {
		return truckpadroneScore;
	}
	public void setTruckpadroneScore(String truckpadroneScore) {
		this.truckpadroneScore = truckpadroneScore;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTruckNum() {
		return truckNum;
	}
	public void setTruckNum(String truckNum) {
		this.truckNum = truckNum;
	}
	public String getTruckTypeName() {
		return truckTypeName;
	}
	public void setTruckTypeName(String truckTypeName) {
		this.truckTypeName = truckTypeName;
	}
	public String getTruckCapacity() {
		return truckCapacity;
	}
	public void setTruckCapacity(String truckCapacity) {
		this.truckCapacity = truckCapacity;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
