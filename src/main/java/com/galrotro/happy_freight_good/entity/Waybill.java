/*
 * Waybill record of plain String fields plus a list of Locations, each with a getter and setter
 * and no logic. It carries both its own waybillId and a manifestId. It also holds several status
 * strings (waybillStatus, statusName, payStatus, processStatus) that nothing here keeps in step.
 * Values such as price, amount, load and pathLength are stored as text and left to callers to
 * parse. Java serialization of a whole Waybill needs the Locations elements to be serializable
 * too.
 */
package com.galrotro.happy_freight_good.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 司机单运单
 */
public class Waybill implements Serializable {

	private String waybillId;
	private String manifestId;
	private String startDate;
	private String startAddress;
	private String endAddress;
	private String trucktypeName;
	private String cargotypeName;
	private String capacity;
	private String truckCount;
	private String truckLength;
	/**
	 * load and unit are kept as two separate strings; this class never combines them, so any
	 * display of the load joins them itself.
	 */
	private String load;
	private String unit;
	private String waybillStatus;
	private String statusName;
	private String evaluation;
	private String amount;
	private String pathLength;
	private String receiveImage;
	private String payStatus;
	private String price;
	private String receive;
	private String type;
	/**
	 * The Locations list here is named rows, where DriverInfo names its own list locations;
	 * getRows returns the stored list, not a copy.
	 */
	private ArrayList<Locations> rows;
	private String cause;
	private String processStatus;
	
	/**
	 * Every field starts null, so a record whose setters were never called returns null from each
	 * getter.
	 */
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
	public String getWaybillId() {
		return waybillId;
	}
	public void setWaybillId(String waybillId) {
		this.waybillId = waybillId;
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
	public String getTruckLength() {
		return truckLength;
	}
	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}
	public String getTruckCount() {
		return truckCount;
	}
	public void setTruckCount(String truckCount) {
		this.truckCount = truckCount;
	}
	public String getWaybillStatus() {
		return waybillStatus;
	}
	public void setWaybillStatus(String waybillStatus) {
		this.waybillStatus = waybillStatus;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPathLength() {
		return pathLength;
	}
	public void setPathLength(String pathLength) {
		this.pathLength = pathLength;
	}
	public String getReceiveImage() {
		return receiveImage;
	}
	public void setReceiveImage(String receiveImage) {
		this.receiveImage = receiveImage;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getReceive() {
		return receive;
	}
	public void setReceive(String receive) {
		this.receive = receive;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCause() {
		return cause;
	}
	public void setCause(String cause) {
		this.cause = cause;
	}
	public String getManifestId() {
		return manifestId;
	}
	public void setManifestId(String manifestId) {
		this.manifestId = manifestId;
	}
	public ArrayList<Locations> getRows() {
		return rows;
	}
	public void setRows(ArrayList<Locations> rows) {
		this.rows = rows;
	}
	public String getProcessStatus() {
		return processStatus;
	}
	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}
	
}
