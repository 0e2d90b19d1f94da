/*
 * Scales a bitmap down to fit a box while keeping its aspect ratio; for example 2000x1000 into
 * 500x500 uses scale 0.25 and gives 500x250.
 */
package com.galrotro.happy_freight_good.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * 按原比例缩小到不超过 width x height；本来就不大于它时原样返回
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= width && h <= height) {
			return bitmap;
		}
		float scale = Math.min((float) width / w, (float) height / h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
