/*
 * Holds profile fields as seven Strings, each with a getter and setter and no checks. mobile and
 * cardNum stay text, so leading zeros and a trailing X survive, and they can be checked as strings
 * by Helper.isMobileNO and Helper.personIdValidation. Every field is null until its setter is
 * called.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 个人资料
 */
public class User {

	private String mobile;
	private String name;
	private String nickName;
	private String cardNum;
	private String status;
	private String image;
	private String cardImage;

	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getCardImage() {
		return cardImage;
	}
	public void setCardImage(String cardImage) {
		this.cardImage = cardImage;
	}
}
