/*
 * Shows one freight listing. It reads the manifest id passed in the launching intent and posts it
 * with the saved login token. It then fills the screen's text and image views from the parsed
 * reply. onCreate binds the views before it sends the request, so the reply callback can rely on
 * every view field and the image loader being set. Tapping either the avatar or the goods image
 * hands that view's drawing-cache bitmap to the application object and opens a zoom screen. A
 * reply without the expected "manifestInfo" object is reported in a dialog.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.entity.GoodsDetail;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源详情
 */
public class GoodsDetailActivity extends Activity {

    private LinearLayout llyt_back;
    private TextView tv_title;
    private TextView tv_auth_state;// 认证状态
    private ImageView iv_auth;
    private TextView tv_dealNum;// 成交量
    private RoundAngleImageView iv_head;
    private TextView tv_name;// 姓名
    private LinearLayout llyt_stars;// 评分
    private TextView tv_price;// 报价
    private TextView tv_startAddress;// 起始地址
    private TextView tv_endAddress;// 目的地
    private TextView tv_date;// 日期
    private TextView tv_orderId;// 订单号
    private TextView tv_truckType;// 车型
    private TextView tv_goodsTypeAndWeight;// 货物类型、重量
    private TextView tv_truckNum;// 车辆数
    private TextView tv_truckLength;// 车长
    private TextView tv_remark;// 备注
    private RoundAngleImageView iv_goodsImg;

    private ImageLoader imageLoader;

    /**
     * Starts as an empty string. initView replaces it with the intent's "manifestId" extra when
     * extras exist, and getGoodsDetailData then sends it.
     */
    private String manifestId = "";// 货运id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Must run before the request. It sets manifestId and creates the views and the
        // imageLoader that the reply callback writes into.
        initView();
        getGoodsDetailData();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            manifestId = bundle.getString("manifestId");
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("货源详情");
        llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
        llyt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoodsDetailActivity.this.finish();
            }
        });
        iv_head = (RoundAngleImageView) findViewById(R.id.iv_head);
        iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enabling the drawing cache makes getDrawingCache return a bitmap of what the
                // avatar currently shows. The Intent below carries no extras, so the image is
                // handed over only through MyApp's setPubBit slot.
                iv_head.setDrawingCacheEnabled(true);
                MyApp.getInstance().setPubBit(iv_head.getDrawingCache());
                Intent i = new Intent(GoodsDetailActivity.this, ZoomImageActivity.class);
                startActivity(i);
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
        llyt_stars = (LinearLayout) findViewById(R.id.llyt_stars);
        tv_dealNum = (TextView) findViewById(R.id.tv_dealNum);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_startAddress = (TextView) findViewById(R.id.tv_startAddress);
        tv_endAddress = (TextView) findViewById(R.id.tv_endAddress);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_orderId = (TextView) findViewById(R.id.tv_orderId);
        tv_truckType = (TextView) findViewById(R.id.tv_truckType);
        tv_goodsTypeAndWeight = (TextView) findViewById(R.id.tv_goodsTypeAndWeight);
        tv_truckNum = (TextView) findViewById(R.id.tv_truckNum);
        tv_truckLength = (TextView) findViewById(R.id.tv_truckLength);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        iv_goodsImg = (RoundAngleImageView) findViewById(R.id.iv_goodsImg);
        iv_goodsImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same hand-off as the avatar: the goods image's cached bitmap goes into the
                // shared MyApp slot before the zoom screen starts.
                iv_goodsImg.setDrawingCacheEnabled(true);
                MyApp.getInstance().setPubBit(iv_goodsImg.getDrawingCache());
                Intent i = new Intent(GoodsDetailActivity.this, ZoomImageActivity.class);
                startActivity(i);
            }
        });
        imageLoader = new ImageLoader(this, false);
    }

    /**
     * 获取货运详情数据
     */
    private void getGoodsDetailData() {

        try {
            // Builds the body {"manifestInfo": {"token": ..., "manifestId": ...}}. The token comes
            // from the "HappyFreightGood" preferences and falls back to "" when none is stored.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightGood", "token", ""));
            jsonObject.put("manifestId", manifestId);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("manifestInfo", jsonObject);
            String parameter = jsonObject2.toString();

            // "manifestInfo" is passed here and is also the key the reply is read under in
            // onComplete.
            Helper.postJsonRequest(GoodsDetailActivity.this, Constant.POST_URL, parameter, true, "manifestInfo",
                    new RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            try {
                                // Re-serialises the reply's "manifestInfo" object and lets
                                // fastjson map it onto GoodsDetail. getJSONObject throws
                                // JSONException when that key is absent or not an object, which
                                // ends in the dialog below.
                                String json = result.getJSONObject("manifestInfo").toString();
                                GoodsDetail goods = JSON.parseObject(json, GoodsDetail.class);
                                // 头像
                                imageLoader.DisplayImage(Constant.IMAGE_URL + goods.getImage(), iv_head);
                                // 用户名
                                tv_name.setText(goods.getName());
                                // 认证状态
                                String state = goods.getStatus();
                                // Status "1" shows 已认证 with the icon, "0" shows 未认证 and hides it,
                                // and "-1" shows 认证失败 and hides it. Any other value leaves both
                                // the label and the icon as the layout defined them.
                                if ("1".equals(state)) {
                                    tv_auth_state.setText("已认证");
                                    // 显示认证图标
                                    iv_auth.setVisibility(View.VISIBLE);
                                } else if ("0".equals(state)) {
                                    tv_auth_state.setText("未认证");
                                    // 隐藏认证图标
                                    iv_auth.setVisibility(View.GONE);
                                }
                                if ("-1".equals(state)) {
                                    tv_auth_state.setText("认证失败");
                                    // 隐藏认证图标
                                    iv_auth.setVisibility(View.GONE);
                                }
                                // 星級
                                String scoreStr = goods.getScore();
                                // The score string is passed unparsed; Utils.setStars draws the
                                // stars into llyt_stars.
                                Utils.setStars(GoodsDetailActivity.this, llyt_stars, scoreStr);
                                // 成交量
                                tv_dealNum.setText(goods.getBargainNums() + "单");
                                // 报价
                                String price = goods.getPrice();
                                // A price of "-1" means the shipper asks drivers to quote, so no
                                // number is shown. Otherwise the price and unit are joined
                                // directly, e.g. "500" with unit "U" gives "500U".
                                if ("-1".equals(price)) {
                                    tv_price.setText("要求司机报价");
                                } else {
                                    tv_price.setText(price + goods.getUnit());
                                }

                                // 起始地
                                tv_startAddress.setText(goods.getStartAddress());
                                // 目的地
                                tv_endAddress.setText(goods.getEndAddress());
                                // 日期
                                tv_date.setText(goods.getStartDate());
                                // 货运编号
                                tv_orderId.setText(goods.getManifestId());
                                // 车型
                                tv_truckType.setText(goods.getTrucktypeName());
                                // 货物类型重量
                                tv_goodsTypeAndWeight.setText(goods.getCargotypeName() + " " + goods.getCapacity());
                                // 车辆数
                                tv_truckNum.setText(goods.getTruckCount() + "辆");
                                // 车长
                                String length = goods.getTruckLength();
                                // A null or empty truck length is shown as 不限. Any other value
                                // gets the 米 suffix, e.g. "9.6" becomes "9.6米".
                                if (length == null || "".equals(length)) {
                                    tv_truckLength.setText("不限");
                                } else {
                                    tv_truckLength.setText(goods.getTruckLength() + "米");
                                }

                                // 备注
                                if (goods.getDesc() == null || "".equals(goods.getDesc())) {
                                    // Reached when the description is null or empty; the field
                                    // then shows 无 rather than staying blank.
                                    tv_remark.setText("无");
                                } else {
                                    tv_remark.setText(goods.getDesc());
                                }

                                // Both images are fetched from Constant.IMAGE_URL followed by the
                                // relative path from the reply. This logs the full cargo image
                                // address under the tag "hu".
                                Log.e("hu", Constant.IMAGE_URL + goods.getCargoImage());
                                // 货物图片
                                imageLoader.DisplayImage(Constant.IMAGE_URL + goods.getCargoImage(), iv_goodsImg);
                            } catch (JSONException e) {
                                // Shows the parse error's message to the user; the views set
                                // before the failing step keep their new values.
                                Helper.showDialog(GoodsDetailActivity.this, e.getMessage().toString(), false);
                            }
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        } catch (Exception e) {
            // Catches errors from building the request body, or thrown directly by
            // postJsonRequest. They are only printed, and the screen keeps its layout defaults.
            e.printStackTrace();
        }
    }
}
