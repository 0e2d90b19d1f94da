/*
 * Holds the views of one item_waybill row; they are found once when the row is inflated and reused
 * through the row's tag on later binds.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    TextView tv_waybillNum; // 运单编号
    TextView tv_state_evaluation; // 评价状态(已评价、未评价)
    ImageView iv_state_waybill; // 运单状态

    TextView tv_date;
    TextView tv_startAddress;
    TextView tv_endAddress;
    TextView tv_truckType;
    TextView tv_goodsTypeAndWeight;
    TextView tv_truckNum;
    TextView tv_truckLength;
    LinearLayout ly_time; // 发布时间线性布局
}
