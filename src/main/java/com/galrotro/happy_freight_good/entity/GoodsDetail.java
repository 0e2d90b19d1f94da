/*
 * Holds one manifest's details as eighteen Strings, each with its own getter and setter and no
 * logic joining them. Values that look numeric, such as price, capacity, truckCount, truckLength,
 * score and bargainNums, are kept as text, so formatting or arithmetic is left to callers. Each
 * field is null until its setter is called.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 货单详情
 */
public class GoodsDetail {

	private String manifestId;
	private String name;
	private String image;
	private String status;
	/**
	 * Text, not a number; if it is handed to Utils.setStars it must parse with Double.parseDouble,
	 * and null or non-numeric text makes that call throw.
	 */
	private String score;
	private String bargainNums;
	/**
	 * Price and unit are separate strings; nothing in this class combines them into one label.
	 */
	private String price;
	private String unit;
	private String startAddress;
	private String endAddress;
	private String startDate;
	private String trucktypeName;
	private String cargotypeName;
	private String capacity;
	private String truckCount;
	private String truckLength;
	private String desc;
	/**
	 * Separate from image: each path has its own setter, and neither falls back to the other when
	 * it is null.
	 */
	private String cargoImage;

	public String getManifestId() {
		return manifestId;
	}
	public void setManifestId(String manifestId) {
		this.manifestId = manifestId;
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
	public String getBargainNums() {
		return bargainNums;
	}
	public void setBargainNums(String bargainNums) {
		this.bargainNums = bargainNums;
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
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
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
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCargoImage() {
		return cargoImage;
	}
	public void setCargoImage(String cargoImage) {
		this.cargoImage = cargoImage;
	}
}
