/*
 * Shows one vehicle owner's profile, fetched by the id passed in the launching Intent, and lets
 * the user dial the owner or follow them. onCreate binds the views and reads the id, then posts a
 * detail request; its callback fills the views and stores the phone number and follow flag in
 * fields. The call and follow buttons read those fields later, and each action first passes
 * through PublicMethod.queryAuthentication and runs only in its onComplete callback. The follow
 * request updates the same follow flag, so later taps see the new state.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.ZoomImageActivity;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.entity.CityName;
import com.galrotro.happy_freight_good.entity.DriverInfo;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.PublicMethod;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DriverDetailActivity
 * @Description: 车主详情
 */
public class DriverDetailActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private LinearLayout llyt_back;
    private RoundAngleImageView iv_head;
    private TextView tv_name, tv_auth_state;
    private ImageView iv_auth;
    private LinearLayout llyt_stars;
    private TextView tv_dealNum;
    private TextView tv_truckType, tv_license_plate, tv_weight, tv_truckLength;
    private SAutoBgButton btn_callPhone, btn_addAttention;
    private RoundAngleImageView iv_truck;
    private TextView tv_citys;

    /**
     * Owner id from the Intent extras; it stays "" when the Intent carries no extras, and it is
     * sent both in the detail query and as the followed party.
     */
    private String truckpadroneId = "";

    /**
     * Filled from the detail response; until that arrives, a call tap dials "tel:" with no number.
     */
    private String phone = "";
    /**
     * Follow flag from the server: "1" means already followed, "0" means not followed. Any other
     * value, including the initial "", makes a follow tap do nothing.
     */
    private String focus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_detail);
        // initView must run first, because it reads truckpadroneId for the request and binds the
        // views that the response callback writes into.
        initView();
        getDriverDetail();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            truckpadroneId = bundle.getString("truckpadroneId");
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("车主详情");

        llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
        llyt_back.setOnClickListener(this);

        iv_head = (RoundAngleImageView) findViewById(R.id.iv_head);
        // Passes the avatar's current drawing cache bitmap through the MyApp singleton instead of
        // the Intent, so ZoomImageActivity can be started with no extras.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_head.setDrawingCacheEnabled(true);
                MyApp.getInstance().setPubBit(iv_head.getDrawingCache());

                Intent i = new Intent(DriverDetailActivity.this, ZoomImageActivity.class);
                startActivity(i);
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
        llyt_stars = (LinearLayout) findViewById(R.id.llyt_stars);

        tv_dealNum = (TextView) findViewById(R.id.tv_dealNum);

        tv_truckType = (TextView) findViewById(R.id.tv_truckType);
        tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_truckLength = (TextView) findViewById(R.id.tv_truckLength);
        btn_callPhone = (SAutoBgButton) findViewById(R.id.btn_callPhone);
        btn_callPhone.setOnClickListener(this);
        btn_addAttention = (SAutoBgButton) findViewById(R.id.btn_addAttention);
        btn_addAttention.setOnClickListener(this);

        iv_truck = (RoundAngleImageView) findViewById(R.id.iv_truck);
        // Same hand-off as the avatar, but for the vehicle photo.
        iv_truck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_truck.setDrawingCacheEnabled(true);
                MyApp.getInstance().setPubBit(iv_truck.getDrawingCache());

                Intent i = new Intent(DriverDetailActivity.this, ZoomImageActivity.class);
                startActivity(i);
            }
        });

        tv_citys = (TextView) findViewById(R.id.tv_citys);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_back:
                finish();
                break;
            case R.id.btn_callPhone:
                // The dial happens only inside onComplete; onFail is empty, so a failed check
                // produces nothing further from this screen.
                PublicMethod.queryAuthentication(DriverDetailActivity.this, "您未通过认证，不能拨打车主电话", true,
                        new RequestListener() {

                    @Override
                    public void onComplete(JSONObject result) {
                        Uri uri = Uri.parse("tel:" + phone);
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still confirms the call and no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
                break;
            case R.id.btn_addAttention:
                PublicMethod.queryAuthentication(DriverDetailActivity.this, "您未通过认证，不能关注车主", true,
                        new RequestListener() {

                    @Override
                    public void onComplete(JSONObject result) {
                        // "1" gives a toast instead of a second request; "0" sends the follow
                        // request; any other value is ignored.
                        if ("1".equals(focus)) {
                            Helper.showToast(DriverDetailActivity.this, "已关注");
                        } else if ("0".equals(focus)) {
                            addFocus();
                        }
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
                break;
        }

    }

    /**
     * Builds a body of the form {"truckpadroneDesc":{"truckpadroneId":id,"userId":uid}} and posts
     * it. The same key, "truckpadroneDesc", is passed to Helper and is then read back from the
     * result in the callback.
     */
    private void getDriverDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("truckpadroneId", truckpadroneId);
            // The current user's id is read from the "HappyFreightGood" preferences, defaulting to
            // "" when none is stored.
            jsonObject.put("userId", SPFUtil.getValue(DriverDetailActivity.this, "HappyFreightGood",
                    "userId", ""));

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("truckpadroneDesc", jsonObject);

            String parameter = jsonObject2.toString();
            Helper.postJsonRequest(DriverDetailActivity.this, Constant.POST_URL, parameter, true,
                    "truckpadroneDesc", new RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    try {
                        // Only the "truckpadroneDesc" object of the response is handed to fastjson
                        // for mapping onto DriverInfo.
                        String json = result.getJSONObject("truckpadroneDesc").toString();
                        DriverInfo driverInfo = JSON.parseObject(json, DriverInfo.class);
                        tv_name.setText(driverInfo.getName());
                        ImageLoader imageLoader = new ImageLoader(DriverDetailActivity.this, false);
                        imageLoader.DisplayImage(Constant.IMAGE_URL + driverInfo.getImage(), iv_head);
                        // Maps the auth status: "0" gives not authenticated, "1" gives
                        // authenticated with the badge shown, and "-1" gives authentication
                        // failed. Any other value leaves the label and badge as the layout set
                        // them.
                        if ("0".equals(driverInfo.getStatus())) {
                            tv_auth_state.setText("未认证");
                            iv_auth.setVisibility(View.GONE);
                        } else if ("1".equals(driverInfo.getStatus())) {
                            tv_auth_state.setText("已认证");
                            iv_auth.setVisibility(View.VISIBLE);
                        } else if ("-1".equals(driverInfo.getStatus())) {
                            tv_auth_state.setText("认证失败");
                            iv_auth.setVisibility(View.GONE);
                        }
                        Utils.setStars(DriverDetailActivity.this, llyt_stars, driverInfo.getScore());
                        tv_dealNum.setText(driverInfo.getBargainNums() + "单");

                        ArrayList<CityName> cityList = driverInfo.getRows();
                        // A null or empty city list leaves tv_citys untouched. Otherwise the names
                        // are joined with "、": for the list [A, B, C], the check i < size-1 adds
                        // the separator after A and B only, giving "A、B、C".
                        if (cityList != null && cityList.size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < cityList.size(); i++) {
                                sb.append(cityList.get(i).getCityName());
                                if (i < cityList.size() - 1) {
                                    sb.append("、");
                                }
                            }
                            tv_citys.setText(sb.toString());
                        }
                        tv_truckType.setText(driverInfo.getTrucktypeName());
                        tv_license_plate.setText(driverInfo.getTruckNum());
                        // Capacity and length are shown with their unit suffixes, so a capacity of
                        // 10 displays as "10吨".
                        tv_weight.setText(driverInfo.getCapacity() + "吨");
                        tv_truckLength.setText(driverInfo.getTruckLength() + "米");
                        imageLoader.DisplayImage(Constant.IMAGE_URL + driverInfo.getTruckImage(), iv_truck);
                        // Saved for the follow button, and the button label is synced to it;
                        // values other than "0"/"1" keep the layout's label.
                        focus = driverInfo.getFocus();
                        if ("0".equals(focus)) {
                            btn_addAttention.setText("加入关注");
                        } else if ("1".equals(focus)) {
                            btn_addAttention.setText("已关注");
                        }

                        // Kept for the call button, which dials whatever this holds at tap time.
                        phone = driverInfo.getTruckpadroneMobile();

                    } catch (JSONException e) {
                        // Only a JSONException from reading the response is caught here and shown
                        // in a dialog; other exceptions thrown while filling the views are not
                        // caught by this block.
                        Helper.showDialog(DriverDetailActivity.this, e.getMessage().toString(), false);
                    }
                }

                @Override
                public void onFail(String code) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"addFocus":{"token":t,"initiative":userId,"passive":truckpadroneId}}, with the
     * current user following this owner, and uses the stored login token.
     */
    private void addFocus() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", SPFUtil.getValue(DriverDetailActivity.this, "HappyFreightGood", "token",
                    ""));
            jsonObject.put("initiative", SPFUtil.getValue(DriverDetailActivity.this, "HappyFreightGood",
                    "userId", ""));
            jsonObject.put("passive", truckpadroneId);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("addFocus", jsonObject);

            String parameter = jsonObject2.toString();
            Helper.postJsonRequest(DriverDetailActivity.this, Constant.POST_URL, parameter, true, "addFocus",
                    new RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    Helper.showToast(DriverDetailActivity.this, "关注成功");
                    btn_addAttention.setText("已关注");
                    // Setting the flag to "1" makes a later tap show the "已关注" toast instead of
                    // sending a duplicate follow request.
                    focus = "1";
                }

                @Override
                public void onFail(String code) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
