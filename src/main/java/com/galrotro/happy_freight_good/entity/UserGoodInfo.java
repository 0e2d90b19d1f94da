/*
 * Holds six Strings for a shipper's own summary, each with a getter and setter. score and
 * accountScore are separate text values; a score passed to Utils.setStars must parse with
 * Double.parseDouble, or that call throws. All fields are null until set.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 货主信息（我的）
 */
public class UserGoodInfo {

	private String name;
	private String status;
	private String bargainNums;
	private String image;
	private String score;
	private String accountScore;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBargainNums() {
		return bargainNums;
	}
	public void setBargainNums(String bargainNums) {
		this.bargainNums = bargainNums;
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
	public String getAccountScore() {
		return accountScore;
	}
	public void setAccountScore(String accountScore) {
		this.accountScore = accountScore;
	}
}
