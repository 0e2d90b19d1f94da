/*
 * Collects a shipment's date, start and end addresses, truck type, truck count and truck length,
 * then hands them plus a computed straight-line distance to DeliverGoodsNextActivity. Addresses
 * come back from child screens through onActivityResult, and tagLocationClick, set just before
 * each launch, decides whether the start or end fields get the result. Each end keeps display
 * text, an area code stored as the TextView tag, and a "longitude,latitude" string. Saved
 * addresses arrive without coordinates, so getLatlon starts an asynchronous geocode whose answer
 * reaches onGeocodeSearched. The province tree from the assets must be parsed before any area code
 * lookup.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.activity_my.CommonAddressActivity;
import com.galrotro.happy_freight_good.entity.City;
import com.galrotro.happy_freight_good.entity.Province;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.view.DateDialog;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DeliverGoodsActivity extends Activity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    // ##############	TextView		################
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_startAddress;
    private TextView tv_endAddress;
    private TextView tv_truckType;

    // ##############	Layout		################
    private LinearLayout llyt_back;
    private RelativeLayout rlyt_chooseDate;
    private RelativeLayout rlyt_chooseTruckType;
    private LinearLayout rlyt_startAddress;
    private LinearLayout rlyt_endAddress;

    // ##############	Add,minus		################
    private LinearLayout llyt_minus;
    private LinearLayout llyt_add;
    private EditText tv_truckNum;
    private EditText et_truckLength;            //车长

    // ##############	Button		################
    private SAutoBgButton btn_commonAddress;    //常用地址
    private SAutoBgButton btn_commonAddress2;    //常用地址
    private SAutoBgButton btn_next;                //下一步

    // ##############	Data	################
    private int truckNum = 1;

    /**
     * Each holds "longitude,latitude", with longitude before the comma as btn_next splits it; null
     * until a map pick or geocode fills it, and btn_next refuses to continue while either is null.
     */
    String startLatAndLon = null;
    String endLatAndLon = null;

    String addressName;

    /**
     * Start area names from the launching intent; they become null if the intent has extras
     * without these keys, and initView looks up an area code only when province is non-empty.
     */
    String province = "";
    String city = "";
    String district = "";

    /**
     * Replaced by a new instance on every geocode or reverse geocode request; results come back to
     * this activity's listener methods.
     */
    private GeocodeSearch geocoderSearch;

    InputMethodManager manager = null;

    /**
     * Trimmed truck length text, read from et_truckLength only when btn_next is pressed.
     */
    private String truckLength = "";
    private ArrayList<City> cityList = new ArrayList<City>();
    /**
     * Province, city and district tree filled by parseProvinceList; stays empty if the asset
     * cannot be read, and selectAreaId then returns "".
     */
    private ArrayList<Province> provinceList = new ArrayList<Province>();

    /**
     * 点击是哪个按钮
     * 0：起始常用地址1：终点常用地址
     */
    int tagLocationClick = 0;
    /** tagLocationClick as it was when the pending address lookup was made */
    int geocodeTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseProvinceList runs before initView because initView may call selectAreaId, which
        // searches provinceList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_goods);
        parseProvinceList();// 解析省市区json
        initView();
    }

    private void initView() {

        // Kept for onTouchEvent, which hides the soft keyboard through it.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without extras, getExtras() returns null and the exception is swallowed, leaving the
        // fields at their defaults; the start then has no area code until one is chosen.
        try {
            startLatAndLon = getIntent().getExtras().getString("startLatAndLon");
            addressName = getIntent().getExtras().getString("addressName");
            province = getIntent().getExtras().getString("province");
            city = getIntent().getExtras().getString("city");
            district = getIntent().getExtras().getString("district");
        } catch (NullPointerException e) {
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我要发货");
        llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
        llyt_back.setOnClickListener(this);

        rlyt_chooseDate = (RelativeLayout) findViewById(R.id.rlyt_chooseDate);
        rlyt_chooseDate.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);

        rlyt_startAddress = (LinearLayout) findViewById(R.id.rlyt_startAddress);
        rlyt_startAddress.setOnClickListener(this);
        tv_startAddress = (TextView) findViewById(R.id.tv_startAddress);
        // A null addressName, as when no extras were passed, leaves the start field blank.
        tv_startAddress.setText(addressName);
        btn_commonAddress = (SAutoBgButton) findViewById(R.id.btn_commonAddress);
        btn_commonAddress.setOnClickListener(this);

        rlyt_endAddress = (LinearLayout) findViewById(R.id.rlyt_endAddress);
        rlyt_endAddress.setOnClickListener(this);
        tv_endAddress = (TextView) findViewById(R.id.tv_endAddress);
        btn_commonAddress2 = (SAutoBgButton) findViewById(R.id.btn_commonAddress2);
        btn_commonAddress2.setOnClickListener(this);

        rlyt_chooseTruckType = (RelativeLayout) findViewById(R.id.rlyt_chooseTruckType);
        rlyt_chooseTruckType.setOnClickListener(this);
        tv_truckType = (TextView) findViewById(R.id.tv_truckType);

        llyt_minus = (LinearLayout) findViewById(R.id.llyt_minus);
        llyt_minus.setOnClickListener(this);
        llyt_add = (LinearLayout) findViewById(R.id.llyt_add);
        llyt_add.setOnClickListener(this);
        tv_truckNum = (EditText) findViewById(R.id.tv_truckNum);
        et_truckLength = (EditText) findViewById(R.id.et_truckLength);

        btn_next = (SAutoBgButton) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        if (province != null && !"".equals(province)) {
            // The tag carries the area code that btn_next sends as tv_startAddress; the visible
            // text is only the address name.
            tv_startAddress.setTag(selectAreaId(province, city, district));
        }
    }

    /** 
    * 计算两点之间距离 
    * @return 米 
    */
    public static double distance(double long1, double lat1, double long2,
                                  double lat2) {
        // Computes the haversine great-circle distance on a sphere of radius 6378137 metres.
        // Tracing from (116.0, 39.0) to (117.0, 39.0): a is 0, b is about 0.017453 radians, sb2
        // about 0.0087265, cos 39° about 0.7771, so d comes to roughly 86.5 km expressed in
        // metres.
        Log.e("=======",long1+"  ,  " + lat1+"  ,  " + long2+"  ,  " + lat2);
        // R here is a local double and shadows nothing used below, since resource ids are not
        // referenced in this method.
        double a, b, R;
        R = 6378137; // 地球半径
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = (long1 - long2) * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2
                * R
                * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
                * Math.cos(lat2) * sb2 * sb2));
        String result;
        if (d < 1) {
            d = d*1000;
            // US symbols force a dot as decimal separator, so Double.parseDouble below can read
            // the formatted text whatever the device locale.
            DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));//保留一位小数
            result = decimalFormat.format(d);
        } else {
            // Rounds to at most one decimal place; for example 86512.34 becomes "86512.3" and is
            // parsed back to 86512.3.
            DecimalFormat decimalFormat = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US));//保留一位小数
            result = decimalFormat.format(d);
        }
        return Double.parseDouble(result);
    }

    /**
     * Matches on the first two characters of each name, so every argument needs at least two
     * characters; for example "广东省" is matched as "广东". The search stops at the first province
     * whose name contains its prefix and, inside it, at the first matching city, returning "" if
     * nothing deeper matches rather than trying later entries.
     */
    private String selectAreaId(String province, String city, String district) {
        String areaCode = "";
        String pro = province.substring(0, 2);
        String citys = city.substring(0, 2);
        String dis = district.substring(0, 2);

        for (int i = 0; i < provinceList.size(); i++) {
            Log.e("省：", provinceList.get(i).getName() + "  ,  " + provinceList.get(i).getCode());
            if (provinceList.get(i).getName().indexOf(pro) >= 0) {
                for (int j = 0; j < provinceList.get(i).getChild().size(); j++) {
                    if (provinceList.get(i).getChild().get(j).getName().indexOf(citys) >= 0) {
                        for (int k = 0; k < provinceList.get(i).getChild().get(j).getChild().size(); k++) {
                            if (provinceList.get(i).getChild().get(j).getChild().get(k).getName().indexOf(dis) >= 0) {
                                Log.e("区：", provinceList.get(i).getChild().get(j).getChild().get(k).getName() + "  ,  " + provinceList.get(i).getChild().get(j).getChild().get(k).getCode());
                                // Returns the code of the first district whose name contains the
                                // district prefix.
                                areaCode = provinceList.get(i).getChild().get(j).getChild().get(k).getCode();
                                return areaCode;
                            }
                        }
                        return areaCode;
                    }
                }
                return areaCode;
            }
        }
        return areaCode;
    }

    private ArrayList<Province> parseProvinceList() {
        ArrayList<Province> provinceList = null;
        BufferedReader reader = null;
        try {
            // Only the first line of the asset is read, so the whole JSON array must sit on one
            // line.
            InputStream inputStream = getAssets().open("city_list");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String data = reader.readLine();
            reader.close();
            cityList.clear();
            City city = new City();
            city.setName("北京市");
            city.setCode("100101");
            cityList.add(city);

            // The parsed list replaces the field; on an IOException the method returns null and
            // the field keeps its previous contents.
            provinceList = (ArrayList<Province>) JSON.parseArray(data, Province.class);
            this.provinceList = provinceList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code that each child screen sets, not on the request code: 2 for
        // truck type, 5 for a map pick, 3 for a saved address. Each branch expects data with
        // extras.
        if (resultCode == 2) {
            tv_truckType.setText(data.getExtras().getString("truck_name").trim());
            // The truck id tag is what btn_next forwards as tv_truckType; the name is only shown.
            tv_truckType.setTag(data.getExtras().getString("truck_id"));
        } else if (resultCode == 5) {//地图选择地址
            // tagLocationClick was set by onClick just before the map screen was launched, so 0
            // fills the start and anything else fills the end.
            if (tagLocationClick == 0) {
                // The map screen returns province, city and district names, turned into an area
                // code here, and a ready "location" string, so no geocode is needed on this path.
                tv_startAddress.setTag(selectAreaId(data.getExtras().getString("province"), data.getExtras().getString("city"), data.getExtras().getString("district")));
                tv_startAddress.setText(data.getExtras().getString("addressName"));
                startLatAndLon = data.getExtras().getString("location");
            } else {
                tv_endAddress.setTag(selectAreaId(data.getExtras().getString("province"), data.getExtras().getString("city"), data.getExtras().getString("district")));
                tv_endAddress.setText(data.getExtras().getString("addressName"));
                endLatAndLon = data.getExtras().getString("location");
                Log.e("经纬度", endLatAndLon);
            }
        } else if (resultCode == 3) {//常用地址选择名字
            // The lookup is asynchronous: the coordinates arrive later in onGeocodeSearched, which
            // fills the end that getLatlon noted, whichever end is tapped in between.
            getLatlon(data.getExtras().getString("addressName"));

            // Unlike the map path, the saved-address screen supplies its own areaCode, so
            // selectAreaId is not used here.
            if (tagLocationClick == 0) {//起始点
                tv_startAddress.setText(data.getExtras().getString("addressName"));
                tv_startAddress.setTag(data.getExtras().getString("areaCode"));
            } else {//结束点
                tv_endAddress.setText(data.getExtras().getString("addressName"));
                tv_endAddress.setTag(data.getExtras().getString("areaCode"));
            }
        }
    }

    /**
     * 将字符串转为时间戳
     */
    private long dateStrToTimeMillis(String dateStr, String formatStr) {
        // Stays 0 when parsing fails: parse with a ParsePosition returns null instead of throwing,
        // and the resulting NullPointerException on getTime is caught.
        long timeMillis = 0;
        try {
            // Uses the default locale and time zone; both dates compared in onClick are parsed
            // this way, so they are compared at the same time of day.
            SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
            ParsePosition pos = new ParsePosition(0);
            Date strtodate = formatter.parse(dateStr, pos);
            timeMillis = strtodate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llyt_back:
                finish();
                break;

            case R.id.rlyt_chooseDate:
                // The callback shows a toast and keeps the old date when the picked day is before
                // today; otherwise it writes the date as year-month-day.
                final DateDialog dateDialog = new DateDialog(this);
                dateDialog.setDateResult(new DateDialog.DateResult() {
                    @Override
                    public void dateResult(String year, String month, String day) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String today = sdf.format(Calendar.getInstance().getTimeInMillis());// 获取当前时间

                        if (today != null && !"".equals(today)) {
                            // Both sides are midnight of their day, so picking today gives equal
                            // values and is accepted, while any earlier day gives a smaller value
                            // and is rejected.
                            if (dateStrToTimeMillis(year + "-" + month + "-" + day, "yyyy-MM-dd") < dateStrToTimeMillis(today, "yyyy-MM-dd")) {// 小于当前日期
                                Helper.showToast(DeliverGoodsActivity.this, "请选择有效日期");
                            } else {// 不小于当前日期
                                tv_date.setText(year + "-" + month + "-" + day);
                            }
                        }
                    }
                });
                dateDialog.show();
                break;
            case R.id.rlyt_startAddress:
                // Must be set before launching so onActivityResult and getLatlon know which end
                // the returned address belongs to.
                tagLocationClick = 0;
                Intent intent_startresult = new Intent(DeliverGoodsActivity.this, LocationActivity.class);//从地图选择
                startActivityForResult(intent_startresult, 5);
                break;
            case R.id.btn_commonAddress:
                tagLocationClick = 0;
                Intent intent_start = new Intent(DeliverGoodsActivity.this, CommonAddressActivity.class);//常用地址
                // Both saved-address buttons pass the same tagClick value; the end is told apart
                // only by tagLocationClick.
                intent_start.putExtra("tagClick", "1");
                startActivityForResult(intent_start, 3);
                break;
            case R.id.rlyt_endAddress:
                tagLocationClick = 1;
                Intent intent_endresult = new Intent(DeliverGoodsActivity.this, LocationActivity.class);//从地图选择
                startActivityForResult(intent_endresult, 5);
                break;
            case R.id.btn_commonAddress2:
                tagLocationClick = 1;
                Intent intent_end = new Intent(DeliverGoodsActivity.this, CommonAddressActivity.class);//常用地址
                intent_end.putExtra("tagClick", "1");
                startActivityForResult(intent_end, 3);
                break;

            case R.id.rlyt_chooseTruckType:
                Intent intent = new Intent(DeliverGoodsActivity.this, ChooseCarTypeActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.llyt_minus:
                // Keeps the count at one or more; the add button has no upper limit.
                if (truckNum == 1) {
                    Helper.showToast(this, "车辆数量不能小于1");
                    return;
                }
                truckNum--;
                // The counter only follows the buttons; the value sent onward is read from the
                // text field, which can also be edited by hand.
                tv_truckNum.setText("" + truckNum);
                break;

            case R.id.llyt_add:
                truckNum++;
                tv_truckNum.setText("" + truckNum);
                break;

            case R.id.btn_next:
                // 验证数据
                truckLength = et_truckLength.getText().toString().trim();
                // Checks run in order and stop at the first failure with a toast, so only one
                // message shows at a time.
                if (tv_date.getText().toString().length() == 0) {
                    Helper.showToast(this, "请选择发货日期");
                    return;
                }
                if (tv_startAddress.getText().toString().length() == 0) {
                    Helper.showToast(this, "请选择起点地址");
                    return;
                }
                if (tv_endAddress.getText().toString().length() == 0) {
                    Helper.showToast(this, "请选择终点地址");
                    return;
                }

                // Compares the trimmed display texts, so two different places shown with the same
                // name are also rejected.
                if ((tv_startAddress.getText().toString().trim()).equals(tv_endAddress.getText().toString().trim())) {
                    Helper.showToast(this, "起点地址与终点地址不能相同");
                    return;
                }
                if (tv_truckType.getText().toString().length() == 0) {
                    Helper.showToast(this, "请选择车型");
                    return;
                }
                //禁止输入小数点后超过两位的数字
                if (truckLength.length() > 0 && truckLength.contains(".")) {
                    // Counts characters after the first dot: "12.345" leaves "345", three
                    // characters, and is rejected, while "12.5" or "12.50" passes.
                    if (truckLength.substring(truckLength.indexOf(".") + 1, truckLength.length()).length() > 2) {
                        Helper.showToast(this, "车长小数只能保留两位小数");
                        return;
                    }
                }

                // A saved address whose lookup failed or has not answered yet has no coordinates.
                if (startLatAndLon == null || endLatAndLon == null) {
                    Helper.showToast(this, "地址位置还在查询中，请稍后或重新选择地址");
                    return;
                }

                // Replaces the app-wide activity list with one that holds only this screen.
                MyApp.getInstance().activityList = new ArrayList<Activity>();
                MyApp.getInstance().activityList.add(this);

                Intent intent2 = new Intent(DeliverGoodsActivity.this, DeliverGoodsNextActivity.class);
                intent2.putExtra("sendGoodDate", tv_date.getText().toString());
                // Sends the area codes held in the tags, while the next two extras send the
                // display names.
                intent2.putExtra("tv_startAddress", tv_startAddress.getTag().toString());
                intent2.putExtra("tv_endAddress", tv_endAddress.getTag().toString());
                intent2.putExtra("startAddress", tv_startAddress.getText().toString());
                intent2.putExtra("endAddress", tv_endAddress.getText().toString());
                // Splits each "longitude,latitude" string; index 0 is passed as longitude and
                // index 1 as latitude, matching how onGeocodeSearched builds them.
                double distances = distance(Double.parseDouble(startLatAndLon.split(",")[0]),
                        Double.parseDouble(startLatAndLon.split(",")[1]),
                        Double.parseDouble(endLatAndLon.split(",")[0]),
                        Double.parseDouble(endLatAndLon.split(",")[1])
                );
                // The distance in metres is sent as a string, for example "86512.3".
                intent2.putExtra("distance",distances+"");
                intent2.putExtra("tv_truckType", tv_truckType.getTag().toString());
                intent2.putExtra("tv_truckNum", tv_truckNum.getText().toString());
                intent2.putExtra("et_truckLength", truckLength);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // A code of 0 means success; 27 and 32 get their own messages from resources, and any
        // other code is appended to a generic error message.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first candidate is used when the service returns several matches.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                addressName = "经纬度值:" + address.getLatLonPoint().getLongitude() + "\n位置描述:"
                        + address.getFormatAddress();
                // geocodeTag, captured when the request was made, decides the end, so switching
                // tagLocationClick before the answer arrives cannot misroute the coordinates.
                if (geocodeTag == 0) {
                    // Longitude first, then latitude, the order btn_next expects when it splits
                    // the string.
                    startLatAndLon = address.getLatLonPoint().getLongitude() + "," + address.getLatLonPoint().getLatitude();
                } else {
                    endLatAndLon = address.getLatLonPoint().getLongitude() + "," + address.getLatLonPoint().getLatitude();

                }

            } else {
                // With no match the coordinates for that end stay as they were, possibly null, so
                // btn_next keeps refusing to continue.
                Helper.showDialog(this, "此地址无效，请重新填写详细地址", false);
            }
        } else if (rCode == 27) {
            Helper.showToast(this, getString(R.string.error_network));
        } else if (rCode == 32) {
            Helper.showToast(this, getString(R.string.error_key));
        } else {
            Helper.showToast(this, getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Only a successful answer with a formatted address changes addressName; failures
                // are ignored silently.
                addressName = result.getRegeocodeAddress().getFormatAddress();
            }
        }
    }

    /**
     * 响应地理编码
     */
    public void getLatlon(final String name) {
        Log.e("''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''",name);
        // Records which end this lookup serves before the asynchronous call starts.
        geocodeTag = tagLocationClick;
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The first two characters of the name are passed as the city hint, so the name needs at
        // least two characters; for example a name starting "深圳市" gives the hint "深圳".
        GeocodeQuery query = new GeocodeQuery(name, name.substring(0, 2));
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Asks for the address within 200 metres of the point in the service's own coordinate
        // system; the answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    // 点击空白处时收起软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on a finger-down while some view has focus and a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Re-dispatches the event to the window's views and falls back to the default activity
        // handling only when none of them consumes it.
        return getWindow().superDispatchTouchEvent(event) || super.onTouchEvent(event);
    }
}
