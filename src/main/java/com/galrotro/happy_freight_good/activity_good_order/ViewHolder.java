package com.galrotro.happy_freight_good.activity_good_order;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the views of one inflated item_waybill row in its tag, so findViewById runs only when a
 * row is first created.
 */
class ViewHolder {
    TextView tv_waybillNum; //运单
    TextView tv_state_evaluation;//评价状态
    TextView tv_date;//时间
    TextView tv_startAddress;// 始发地址
    TextView tv_endAddress;// 目的地址
    TextView tv_truckType; //车型
    TextView tv_goodsTypeAndWeight; //类型和重量
    TextView tv_truckNum; //车辆数
    TextView tv_truckLength; //车长
    ImageView iv_state_waybill; //运单状态图标
    LinearLayout ly_time;// 时间栏
}
