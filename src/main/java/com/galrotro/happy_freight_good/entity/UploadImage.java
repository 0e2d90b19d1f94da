/*
 * Holds the path string returned for an uploaded image; null until set.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 图片上传结果
 */
public class UploadImage {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
