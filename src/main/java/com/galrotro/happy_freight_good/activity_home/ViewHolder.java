/*
 * Holds the views of one search-result row so a recycled row reuses them without looking each one
 * up again.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.view.RoundAngleImageView;

class ViewHolder {
	RoundAngleImageView iv_head;
	TextView tv_name;
	LinearLayout llyt_stars;
	TextView tv_data_text;
	TextView tv_city;
	ImageView iv_phone;
}
