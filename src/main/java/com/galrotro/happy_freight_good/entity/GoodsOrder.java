/*
 * Order record of plain fields, each with one getter and setter and no logic. Every field is a
 * String except createTime, a long, which reads 0 when never set where the String fields read
 * null. Serializable needs no extra code here because all fields are Strings or a primitive.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;

/**
 * 运单
 */
public class GoodsOrder implements Serializable{

	private String manifestId;
	/**
	 * Held as text; this class neither parses it nor updates it as time passes.
	 */
	private String surplusHours;
	private String startDate;
	private String startAddress;
	private String endAddress;
	private String trucktypeName;
	private String cargotypeName;
	private String capacity;
	private String truckCount;
	private String truckLength;
	/**
	 * manifestStatus and manifestStatusName are stored independently; nothing here keeps them
	 * consistent with each other.
	 */
	private String manifestStatusName;
	private String manifestStatus;
	/**
	 * As a primitive it cannot tell a missing value from 0; callers that treat 0 as unset must
	 * check for it themselves.
	 */
	private long createTime;
	
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getManifestId() {
		return manifestId;
	}
	public void setManifestId(String manifestId) {
		this.manifestId = manifestId;
	}
	public String getSurplusHours() {
		return surplusHours;
	}
	public void setSurplusHours(String surplusHours) {
		this.surplusHours = surplusHours;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public String getTrucktypeName() {
		return trucktypeName;
	}
	public void setTrucktypeName(String trucktypeName) {
		this.trucktypeName = trucktypeName;
	}
	public String getCargotypeName() {
		return cargotypeName;
	}
	public void setCargotypeName(String cargotypeName) {
		this.cargotypeName = cargotypeName;
	}
	public String getCapacity() {
		return capacity;
	}
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
	public String getTruckCount() {
		return truckCount;
	}
	public void setTruckCount(String truckCount) {
		this.truckCount = truckCount;
	}
	public String getTruckLength() {
		return truckLength;
	}
	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}
	public String getManifestStatus() {
		return manifestStatus;
	}
	public void setManifestStatus(String manifestStatus) {
		this.manifestStatus = manifestStatus;
	}
	public String getManifestStatusName() {
		return manifestStatusName;
	}
	public void setManifestStatusName(String manifestStatusName) {
		this.manifestStatusName = manifestStatusName;
	}
	
}
