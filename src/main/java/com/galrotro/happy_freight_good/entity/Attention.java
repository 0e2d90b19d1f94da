/*
 * Holds a followed driver: identity, contact, rating, truck details and the cities the driver
 * often serves. All values are strings except the city list.
 */
package com.galrotro.happy_freight_good.entity;

import java.util.ArrayList;

/**
 * 关注的司机
 */
public class Attention {

	/**
	 * Same id name that OrderSubmitActivity sends when confirming trucks.
	 */
	private String truckpadroneId;
	private String name;
	private String image;
	private String score;
	private String truckNum;
	private String trucktypeName;
	private String capacity;
	private String mobile;
	private String account;
	/**
	 * Holds CityName items, the one Serializable type this class references.
	 */
	private ArrayList<CityName> citys;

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
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getTruckNum() {
		return truckNum;
	}
	public void setTruckNum(String truckNum) {
		this.truckNum = truckNum;
	}
	public String getTrucktypeName() {
		return trucktypeName;
	}
	public void setTrucktypeName(String trucktypeName) {
		this.trucktypeName = trucktypeName;
	}
	public String getCapacity() {
		return capacity;
	}
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public ArrayList<CityName> getCitys() {
		return citys;
	}
	public void setCitys(ArrayList<CityName> citys) {
		this.citys = citys;
	}
}
