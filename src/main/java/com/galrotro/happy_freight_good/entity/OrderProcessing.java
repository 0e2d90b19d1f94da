/*
 * Order record paired with a list of DriverOrderDeal rows, each field having one getter and setter
 * and no logic. Its scalar fields match those of GoodsOrder minus the two status fields, and
 * createTime is again a long that reads 0 when unset. Serializing a whole record covers the rows
 * list only if DriverOrderDeal is serializable as well.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 运单处理bean
 */
public class OrderProcessing implements Serializable{

	private String manifestId;
	private String startDate;
	/**
	 * Stored as text, like capacity, truckCount and truckLength; parsing is left to callers.
	 */
	private String surplusHours;
	private String startAddress;
	private String endAddress;
	private String trucktypeName;
	private String cargotypeName;
	private String capacity;
	private String truckCount;
	private String truckLength;
	private long createTime ;
	/**
	 * Null until setRows is called; getRows hands back this same list, so a caller adding to it
	 * changes this record.
	 */
	private ArrayList<DriverOrderDeal> rows;
	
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
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getSurplusHours() {
		return surplusHours;
	}
	public void setSurplusHours(String surplusHours) {
		this.surplusHours = surplusHours;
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
	public ArrayList<DriverOrderDeal> getRows() {
		return rows;
	}
	public void setRows(ArrayList<DriverOrderDeal> rows) {
		this.rows = rows;
	}
	
}
