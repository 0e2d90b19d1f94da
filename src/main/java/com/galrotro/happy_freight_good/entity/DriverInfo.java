/*
 * Driver record held in plain fields, each with one getter and one setter and no other logic.
 * Every value except the two lists is a String, so numeric-looking fields such as score, capacity
 * or bargainNums are parsed, if at all, by the caller. It implements Serializable, so the whole
 * record can go through Java serialization, lists included, provided the CityName and Locations
 * elements are serializable too.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 司机信息
 */
public class DriverInfo implements Serializable{

	private String name;
	private String image;
	private String status;
	/**
	 * Kept as text like every other scalar here; nothing in this class checks that it holds a
	 * number, and it stays null until set.
	 */
	private String score;
	private String accountScore;
	private String bargainNums;
	private String capacity;
	private String truckNum;
	/**
	 * CityName rows are separate from the Locations list below; both stay null, not empty, until
	 * their setters are called.
	 */
	private ArrayList<CityName> rows;
	private String trucktypeName;
	private String truckImage;
	private String truckLength;
	private String truckpadroneMobile;
	private String focus;
	private String truckpadroneId;
	private String account;
	private String authenticationTruckCount;
	private ArrayList<Locations> locations;
	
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getAccountScore() {
		return accountScore;
	}
	public void setAccountScore(String accountScore) {
		this.accountScore = accountScore;
	}
	public String getBargainNums() {
		return bargainNums;
	}
	public void setBargainNums(String bargainNums) {
		this.bargainNums = bargainNums;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes show up in this
	 * record; getLocations works the same way.
	 */
	public ArrayList<CityName> getRows() {
		return rows;
	}
	public void setRows(ArrayList<CityName> rows) {
		this.rows = rows;
	}
	public String getTrucktypeName() {
		return trucktypeName;
	}
	public void setTrucktypeName(String trucktypeName) {
		this.trucktypeName = trucktypeName;
	}
	public String getTruckNum() {
		return truckNum;
	}
	public void setTruckNum(String truckNum) {
		this.truckNum = truckNum;
	}
	public String getCapacity() {
		return capacity;
	}
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
	public String getTruckLength() {
		return truckLength;
	}
	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}
	public String getTruckImage() {
		return truckImage;
	}
	public void setTruckImage(String truckImage) {
		this.truckImage = truckImage;
	}
	public String getTruckpadroneMobile() {
		return truckpadroneMobile;
	}
	public void setTruckpadroneMobile(String truckpadroneMobile) {
		this.truckpadroneMobile = truckpadroneMobile;
	}
	public String getFocus() {
		return focus;
	}
	public void setFocus(String focus) {
		this.focus = focus;
	}
	public String getTruckpadroneId() {
		return truckpadroneId;
	}
	public void setTruckpadroneId(String truckpadroneId) {
		this.truckpadroneId = truckpadroneId;
	}
	public ArrayList<Locations> getLocations() {
		return locations;
	}
	public void setLocations(ArrayList<Locations> locations) {
		this.locations = locations;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAuthenticationTruckCount() {
		return authenticationTruckCount;
	}
	public void setAuthenticationTruckCount(String authenticationTruckCount) {
		this.authenticationTruckCount = authenticationTruckCount;
	}
	
}
