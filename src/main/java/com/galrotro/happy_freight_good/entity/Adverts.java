/*
 * Holds the image and link of a launch advert.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 启动广告
 */
public class Adverts {

	private String img;
	private String url;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
