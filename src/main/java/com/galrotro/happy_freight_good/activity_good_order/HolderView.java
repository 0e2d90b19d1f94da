/*
 * Holds the views and the DriverOrderDeal of one bidding-driver row, stored as the row's tag so
 * that a recycled row is re-bound without looking its views up again.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.entity.DriverOrderDeal;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;

class HolderView {

	DriverOrderDeal driverOrderDeal;
	RoundAngleImageView iv_head;
	TextView tv_name;
	TextView tv_licensePlate;
	LinearLayout llyt_stars;
	TextView tv_truckType;
	TextView tv_price;
	TextView tv_truckNum;
	TextView tv_weight;
	LinearLayout llyt_callPhone;
	LinearLayout llyt_choose;
	CheckBox cbox_choose;
	LinearLayout llyt_delete;

}
