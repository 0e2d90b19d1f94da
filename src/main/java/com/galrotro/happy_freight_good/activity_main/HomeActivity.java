/*
 * Serves as the home screen: it shows an AMap map centred on the device's position and a line of
 * order counts, and it opens the search, share and deliver-goods flows. onCreate builds the views
 * and starts location. Each position fix moves the camera, drops a marker, saves the coordinates
 * to preferences and starts a reverse geocode. The geocode's callback fills addressName, province,
 * city and district, which the deliver-goods button later passes, with startLatAndLon, to
 * DeliverGoodsActivity. onResume refreshes the order counts and forwards the map's lifecycle
 * calls, which must run in step with the activity's.
 */
package com.galrotro.happy_freight_good.activity_main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_home.DeliverGoodsActivity;
import com.galrotro.happy_freight_good.activity_home.MyActivity;
import com.galrotro.happy_freight_good.activity_home.SearchActivity;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.PublicMethod;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-click, AMap location and geocode listener interfaces so that the activity
 * itself receives all map, location and geocoding callbacks.
 */
public class HomeActivity extends Activity implements View.OnClickListener, AMap.OnMapClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Rebuilt on each location fix; only the last fix's options stay here.
     */
    private MarkerOptions markerOptions = null;
    /**
     * Belongs to the parent activity, not to this layout; order_count_text uses it to switch tabs.
     */
    private TabHost tabHost = null;

    private TextView order_count_text;
    private ImageView img_home_avatar;
    private LinearLayout llyt_home_type;
    private ImageView img_home_type;
    private SAutoBgButton btn_deliver_goods;

    private PopupWindow popupWindow;
    private PopupWindow sharePopupWindow;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView(savedInstanceState);
        location();
    }

    private void initView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs the saved state here before the map object can be used, and the
        // lifecycle calls below must follow.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // getParent() is used, so this activity must run embedded in a parent whose layout holds
        // android.R.id.tabhost; run alone, getParent() is null and this line throws.
        tabHost = (TabHost) getParent().findViewById(android.R.id.tabhost);
        order_count_text = (TextView) findViewById(R.id.order_count_text);
        img_home_avatar = (ImageView) findViewById(R.id.img_home_avatar);
        titleLayout = (RelativeLayout) this.findViewById(R.id.title_h);
        order_count_text.setOnClickListener(this);
        img_home_avatar.setOnClickListener(this);

        llyt_home_type = (LinearLayout) findViewById(R.id.llyt_home_type);
        llyt_home_type.setOnClickListener(this);

        btn_deliver_goods = (SAutoBgButton) findViewById(R.id.btn_deliver_goods);
        btn_deliver_goods.setOnClickListener(this);

        img_home_type = (ImageView) findViewById(R.id.img_home_type);

    }

    /**
     * 获取我的订单状态
     */
    private void getMyOrderStatusData() {
        try {
            // Builds the body {"searchManifestStatusCount": {"token": ..., "userId": ...}}. data
            // is put into param before it is filled, which still works because org.json stores the
            // object reference and toString runs only after both keys are added.
            JSONObject data = new JSONObject();
            JSONObject param = new JSONObject();
            param.put("searchManifestStatusCount", data);
            // Token and userId come from the "HappyFreightGood" preferences and default to empty
            // strings when absent.
            data.put("token", SPFUtil.getValue(HomeActivity.this, "HappyFreightGood", "token", ""));
            data.put("userId", SPFUtil.getValue(HomeActivity.this, "HappyFreightGood", "userId", ""));
            String parameter = param.toString();
            Helper.postJsonRequest(this, Constant.POST_URL, parameter, false, "searchManifestStatusCount", new RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    try {
                        // Reads transitCount and responseCount from the nested object of the same
                        // name. If either is missing, a JSONException is caught and the text keeps
                        // its old value.
                        order_count_text.setText("运输中货单" + result.getJSONObject("searchManifestStatusCount").getString("transitCount") + "，被抢货单" + result.getJSONObject("searchManifestStatusCount").getString("responseCount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_home_avatar:

                // Replaces MyApp's shared activityList with a fresh list that holds only this
                // activity, dropping any earlier entries, before MyActivity opens.
                MyApp.getInstance().activityList = new ArrayList<>();
                MyApp.getInstance().activityList.add(this);
                Intent intent = new Intent(HomeActivity.this, MyActivity.class);
                startActivity(intent);
                break;
            case R.id.llyt_home_type:
                showPopupWindow();
                break;
            case R.id.order_count_text:
                // Switches the parent's tab host to index 2 (货单), so this depends on the order in
                // which the parent adds its tabs.
                tabHost.setCurrentTab(2);
                break;
            case R.id.btn_deliver_goods:
                // Opening the deliver-goods screen is gated on the authentication query. The
                // screen starts only from onComplete, and onFail does nothing.
                PublicMethod.queryAuthentication(this, "您未通过认证，不能发货", true, new RequestListener() {
                    @Override
                    public void onComplete(JSONObject result) {
                        Intent intent2 = new Intent(HomeActivity.this, DeliverGoodsActivity.class);
                        try {
                            // These values come from asynchronous location and geocode callbacks.
                            // If no fix or reverse-geocode result has arrived yet, they are still
                            // null (district starts as ""), and DeliverGoodsActivity receives
                            // those values.
                            intent2.putExtra("startLatAndLon", startLatAndLon);
                            intent2.putExtra("addressName", addressName);
                            intent2.putExtra("province", province);
                            intent2.putExtra("city", city);
                            intent2.putExtra("district", district);
                        } catch (NullPointerException e) {

                        }
                        startActivity(intent2);
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
                break;

            default:
                break;
        }
    }

    private void showPopupWindow() {
        // A new popup is inflated on every tap of llyt_home_type and replaces the reference in
        // popupWindow.
        View view = getLayoutInflater().inflate(R.layout.dialog_search_share_choose, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        LinearLayout llyt_search_choose = (LinearLayout) view.findViewById(R.id.llyt_search_choose);
        LinearLayout llyt_share_choose = (LinearLayout) view.findViewById(R.id.llyt_share_choose);

        llyt_search_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option dismisses this menu before acting, so the share sheet never opens on
                // top of it.
                popupWindow.dismiss();

                Intent searchIntent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(searchIntent);
            }
        });

        llyt_share_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showSharePopupWindow();
            }
        });

        // The background drawable, together with outside-touchable, lets a tap outside close the
        // popup on platform versions that ignore outside touches when no background is set.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_share));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Dropped below img_home_type, 8 px lower and shifted left by the width
        // Utils.getWindowsWidth returns for 0.23.
        popupWindow.showAsDropDown(img_home_type, -Utils.getWindowsWidth(this, 0.23), 8);
    }

    private void showSharePopupWindow() {
        // iv_qr is visible only while the share sheet is open; the dismiss listener below hides it
        // again.
        findViewById(R.id.iv_qr).setVisibility(View.VISIBLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_share, null);

        // Width is the value Utils.getWindowsWidth returns for 1.0, and the height wraps the
        // content.
        sharePopupWindow = new PopupWindow(view, Utils.getWindowsWidth(this, 1.0), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Runs on every kind of dismissal: cancel, choosing a platform (shareClick dismisses
        // first) or an outside touch. So iv_qr is always hidden once the sheet closes.
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.iv_qr).setVisibility(View.GONE);
            }
        });

        LinearLayout llyt_qq = (LinearLayout) view.findViewById(R.id.llyt_qq);
        llyt_qq.setOnClickListener(shareClick);

        LinearLayout llyt_weixin = (LinearLayout) view.findViewById(R.id.llyt_weixin);
        llyt_weixin.setOnClickListener(shareClick);
        LinearLayout llyt_sina = (LinearLayout) view.findViewById(R.id.llyt_sina);
        llyt_sina.setOnClickListener(shareClick);
        LinearLayout llyt_qzone = (LinearLayout) view.findViewById(R.id.llyt_qzone);
        llyt_qzone.setOnClickListener(shareClick);
        LinearLayout llyt_friends = (LinearLayout) view.findViewById(R.id.llyt_friends);
        llyt_friends.setOnClickListener(shareClick);
        LinearLayout llyt_tencentWb = (LinearLayout) view.findViewById(R.id.llyt_tencentWb);
        llyt_tencentWb.setOnClickListener(shareClick);
        SAutoBgButton btn_cancel = (SAutoBgButton) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });

        sharePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setOutsideTouchable(true);
        // Pinned to the bottom of the window; img_home_type only supplies the window token.
        sharePopupWindow.showAtLocation(img_home_type, Gravity.BOTTOM, 0, 0);
    }

    /**
     * All six platform buttons share this listener. It closes the sheet before checking the chosen
     * platform, so a missing client still leaves the sheet closed.
     */
    View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sharePopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.llyt_qq:
                    share(QQ.NAME);
                    break;
                case R.id.llyt_weixin:
                    // Both WeChat targets check for an app labelled "微信" and Sina checks for "微博".
                    // QQ, QZone and Tencent Weibo go to share() without any check.
                    if (!isInstalled(HomeActivity.this, "微信")) {
                        Helper.showToast(HomeActivity.this, "您还未安装微信客户端，请安装后再分享！");
                        return;
                    }
                    share(Wechat.NAME);
                    break;
                case R.id.llyt_sina:
                    if (!isInstalled(HomeActivity.this, "微博")) {
                        Helper.showToast(HomeActivity.this, "您还未安装新浪客户端，请安装后再分享！");
                        return;
                    }
                    share(SinaWeibo.NAME);
                    break;
                case R.id.llyt_qzone:
                    share(QZone.NAME);
                    break;
                case R.id.llyt_friends:
                    if (!isInstalled(HomeActivity.this, "微信")) {
                        Helper.showToast(HomeActivity.this, "您还未安装微信客户端，请安装后再分享！");
                        return;
                    }
                    share(WechatMoments.NAME);
                    break;
                case R.id.llyt_tencentWb:
                    share(TencentWeibo.NAME);
                    break;
            }
        }
    };

    /**
     * Builds one OnekeyShare for a single platform. The same url fills the title link, text, link
     * and site link, and the app name fills the title, site and venue.
     */
    private void share(String platforms) {
        final String url = "http://share.example/index.php?g=Wap&m=Index&a=index&token=YOUR_SHARE_TOKEN";

        // The SDK is initialised on every share, not once at startup.
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getResources().getString(R.string.app_name));
        oks.setTitleUrl(url);
        oks.setText(url);
        oks.setImageUrl("http://cdn.example/ic_launcher_120x120.png");
        oks.setUrl(url);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setVenueName(getResources().getString(R.string.app_name));
        // Tencent Weibo gets no result callback, so it shows no success, failure or cancel toast.
        if (!platforms.equals(TencentWeibo.NAME)) {
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // A Sina Weibo success produces no toast, while its errors and cancels still
                    // do.
                    if (!platform.getName().equals(SinaWeibo.NAME)) {
                        Helper.showToast(HomeActivity.this, "分享成功!");
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Helper.showToast(HomeActivity.this, "分享失败!");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Helper.showToast(HomeActivity.this, "分享已取消!");
                }
            });
        }

        if (platforms.equals(TencentWeibo.NAME)) {
            // Turns off client (SSO) authorisation for Tencent Weibo only, so authorisation uses
            // the SDK's non-SSO path.
            oks.disableSSOWhenAuthorize();
        }

        // Not silent: the SDK shows its edit screen before sending.
        oks.setSilent(false);

        if (platforms != null) {
            // Restricts the share to the one platform chosen, instead of showing the SDK's
            // platform grid.
            oks.setPlatform(platforms);
        }

        oks.show(this);
    }

    /**
     * Finds an app by its visible label, not its package name. It scans every installed package
     * and returns true at the first exact, case-sensitive label match. It returns false for a null
     * name or when no label matches.
     */
    private boolean isInstalled(Context context, String appName) {
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : list) {
            if (appName != null && appName.equals(pm.getApplicationLabel(packageInfo.applicationInfo).toString())) {
                hasInstalled = true;
                break;
            }
        }
        return hasInstalled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the counts are refetched each time.
        getMyOrderStatusData();
        //查询认证
        PublicMethod.queryAuthentication(this, "", false, new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {

            }

            @Override
            public void onFail(String code) {

            }
        });

        mapView.onResume();// 重新绘制加载地图
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();// 暂停地图的绘制
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);// 保存地图画面
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();// 销毁地图
        // Stops updates before destroying the proxy so that no fix reaches this activity after it
        // is gone. The null check covers a destroy that happens before location() ran.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**进行定位**/
    private LocationManagerProxy mLocationManagerProxy;
    private void location() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Registers this activity with the "lbs" provider, a -1 time argument and a 15 distance
        // argument; results arrive in onLocationChanged(AMapLocation).
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
        mLocationManagerProxy.setGpsEnable(true);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 is a good fix; a failed one has no position and is ignored.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            // getAMapException() is called on every non-null fix, so that call must return an
            // object for this check to work.
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();

            // 定义Latlng 转换成 LatLonPoint对象
            LatLonPoint latLonPoint = new LatLonPoint(geoLat, geoLng);
            // Starts the asynchronous reverse geocode. Its address fields are filled later in
            // onRegeocodeSearched, not by the time the lines below run.
            getAddress(latLonPoint);
            // Stored as "longitude,latitude": a fix at latitude 39.9, longitude 116.4 gives
            // "116.4,39.9".
            startLatAndLon = geoLng + "," + geoLat;
            System.out.println("我的地址：" + geoLat + "  ,  " + geoLng);
            System.out.println("我的地址：" + aMapLocation.getExtras());
            // Saved as strings under "longitude" and "latitude" in the same preferences file that
            // holds token and userId.
            SPFUtil.putValue(this, "HappyFreightGood", "longitude", String.valueOf(geoLng));
            SPFUtil.putValue(this, "HappyFreightGood", "latitude", String.valueOf(geoLat));
            markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(geoLat, geoLng));
            Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_home_location);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bMap));
            // 设置是否可以拖动
            markerOptions.draggable(true);
            // 设置marker是否扁平化 ，即是否跟随地图倾斜
            markerOptions.setFlat(true);
            // A new marker is added on every fix, and earlier markers are not removed here.
            aMap.addMarker(markerOptions);
            // Zoom level 16 is applied each time, resetting any zoom the user chose.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLng), 16));

        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    private GeocodeSearch geocoderSearch;
    /**
     * These four address fields stay null until the first successful reverse geocode; district
     * starts as "" instead. The deliver button reads them all.
     */
    private String addressName;
    private String startLatAndLon=null;
    String province;
    String city;
    String district="";

    /**
     * 响应逆地理编码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 is success. On any other code, or when the formatted address is null, the fields
        // keep their previous values.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
                province = result.getRegeocodeAddress().getProvince();
                city = result.getRegeocodeAddress().getCity();
                district = result.getRegeocodeAddress().getDistrict();
            }
        }
    }

    /**
     * 发起逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // A new GeocodeSearch is created for each fix, with this activity as its listener. The
        // query asks for the address within 200 m in AMap's own coordinate system, matching the
        // coordinates the AMap fix supplies.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
}
