/*
 * Static helpers that need only a caller's Context: screen sizes scaled by a share, opening a URL
 * in a browser, a numeric score drawn as a row of star images, and the app's version name; none
 * keep state between calls.
 */
package com.galrotro.happy_freight_good.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrotro.happy_freight_good.R;

public class Utils {

	/** 窗口宽度乘以 share，单位像素 */
	public static int getWindowsWidth(Context context, double share) {
		// The cast drops the fraction, so a width of 1081 pixels with share 0.5 gives 540.
		return (int) (context.getResources().getDisplayMetrics().widthPixels * share);
	}

	/** 窗口高度乘以 share，单位像素 */
	public static int getWindowsHeight(Context context, double share) {
		return (int) (context.getResources().getDisplayMetrics().heightPixels * share);
	}

	/** 用浏览器打开网址 */
	public static void browseWeb(Context context, String url) {
		// If no installed app handles the parsed URL, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 按评分在 llyt_stars 中画星：整数部分画整星（最多 5 颗），小数部分画一颗部分星
	 */
	public static void setStars(Context context, LinearLayout llyt_stars, String score) {
		int m, n;
		// Rows and screens call this again on each load; without clearing, stars from earlier
		// loads would pile up.
		llyt_stars.removeAllViews();

		// A score that is not a number throws NumberFormatException after the old stars are
		// already cleared, so the row is left empty.
		double count = Double.parseDouble(score);

		m = (int) count;

		if (m > 5) {
			m = 5;
		}

		// n is the fraction in hundredths: "3.75" gives m = 3 and n = 75, while above 5 the
		// fraction is counted from 5, so "6.5" gives n = 150.
		n = (int) ((count - m) * 100);

		for (int i = 0; i < m; i++) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.start_red);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 5, 0);
			img.setLayoutParams(params);
			llyt_stars.addView(img);
		}

		// Hundredths 1–29, 30–49, 50–69 and 70–99 pick the four partial-star images, and 0 or 100
		// and more add none, so "3.75" ends with three full stars and icon_stars_red4.
		if (n > 0 && n < 30) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.icon_stars_red1);
			llyt_stars.addView(img);
		} else if (n >= 30 && n < 50) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.icon_stars_red2);
			llyt_stars.addView(img);
		} else if (n >= 50 && n < 70) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.icon_stars_red3);
			llyt_stars.addView(img);
		} else if (n >= 70 && n < 100) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.icon_stars_red4);
			llyt_stars.addView(img);
		}
	}

	/** 应用的版本名，取不到时为空串 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
