/*
 * Exercises the logged-in main screen: its three tabs, the home map and the order-count line, the
 * share popup, the driver search with its results and driver detail, and the refusals an
 * unverified shipper gets. Tests log in through loginToMain, or through the login screen for the
 * unverified account, and then reach other screens by tapping. The home menu opens a popup window
 * whose items popup() looks up in the application's latest popup. results() chains the city
 * dialog, the truck-type chooser started for a result and the search button. The location fix
 * comes from the amap.location property, which is cleared after each test.
 */
package com.galrotro.happy_freight_good.home;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.galrotro.happy_freight_good.AppTest;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.ZoomImageActivity;
import com.galrotro.happy_freight_good.activity_home.ChooseCarTypeActivity;
import com.galrotro.happy_freight_good.activity_home.DeliverGoodsActivity;
import com.galrotro.happy_freight_good.activity_home.DriverDetailActivity;
import com.galrotro.happy_freight_good.activity_home.MyActivity;
import com.galrotro.happy_freight_good.activity_home.SearchActivity;
import com.galrotro.happy_freight_good.activity_home.SearchResultActivity;
import com.galrotro.happy_freight_good.activity_main.AttentionActivity;
import com.galrotro.happy_freight_good.activity_main.GoodOrderActivity;
import com.galrotro.happy_freight_good.activity_main.HomeActivity;
import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_my.LoginActivity;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.CityDialog;
import com.galrotro.happy_freight_good.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, home, share, search drivers and driver detail; verified-only actions. */
public class HomeTest extends AppTest {
    /** 深圳大学 in the gazetteer. */
    private static final String FIX = "113.936166,22.533062";

    @After
    public void noFix() {
        // Clearing the fix after each test keeps a fix from reaching tests, like mainScreenTabs,
        // that expect none.
        System.clearProperty("amap.location");
    }

    @Test
    public void mainScreenTabs() {
        MainActivity main = loginToMain();
        String[] labels = {"首页", "关注", "货单"};
        assertEquals(3, main.getTabWidget().getTabCount());
        // The labels are checked by position, so the tab order is part of what is tested.
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertTrue(main.getCurrentActivity() instanceof HomeActivity);
        HomeActivity home = (HomeActivity) main.getCurrentActivity();
        // Idling the looper lets the failed fix be handled before the checks below.
        ShadowLooper.idleMainLooper(); // no location: the fix fails
        assertTrue("a failed fix places no marker", ((MapView) home.findViewById(R.id.map)).getMap().getMapScreenMarkers().isEmpty());
        // Nothing is saved under longitude in the shared preferences, so the value read falls back
        // to the given default of "".
        assertEquals("nor keeps a position", "", SPFUtil.getValue(home, SPFUtil.HappyFreightGood, "longitude", ""));
        AttentionActivity attention = tab(main, 1, AttentionActivity.class);
        ListView followed = ((PullToRefreshListView) attention.findViewById(R.id.attentionListView)).getRefreshableView();
        waitFor("followed drivers", () -> rows(followed).contains("张伟"));
        shot(main, "home-5-attention");
        GoodOrderActivity orders = tab(main, 2, GoodOrderActivity.class);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.goodsOrderListView)).getRefreshableView();
        waitFor("the orders", () -> rows(list).contains("货单编号:"));
        shot(main, "home-5-orders");
    }

    @Test
    public void home() {
        // The fix must be set before login so the home map finds it on start.
        System.setProperty("amap.location", FIX);
        MainActivity main = loginToMain();
        HomeActivity home = (HomeActivity) main.getCurrentActivity();
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        waitFor("the location marker", () -> map.getMapScreenMarkers().size() == 1);
        LatLng at = map.getMapScreenMarkers().get(0).getPosition();
        // FIX lists longitude first, but LatLng holds latitude first, so the two parts are checked
        // separately.
        assertEquals(22.533062, at.latitude, 1e-9);
        assertEquals(113.936166, at.longitude, 1e-9);
        // The camera is centred on the marker.
        assertEquals(at.latitude, map.getCameraPosition().target.latitude, 1e-9);
        // the seed's shipper has five orders with trucks confirmed (30) and two that drivers have offered on (20)
        waitFor("the counts line", () -> "运输中货单5，被抢货单2".equals(text(home, R.id.order_count_text)));
        shot(main, "home-6-home");
        // Tapping the counts line switches the main screen to the orders tab, and the test goes
        // back to home afterwards.
        tap(home, R.id.order_count_text);
        assertTrue(main.getCurrentActivity() instanceof GoodOrderActivity);
        tab(main, 0, HomeActivity.class);

        tap(home, R.id.img_home_avatar);
        next(MyActivity.class);
        tap(home, R.id.llyt_home_type);
        // The search item lives in the popup window that the home menu opens.
        popup(R.id.llyt_search_choose).performClick();
        next(SearchActivity.class);
        tap(home, R.id.btn_deliver_goods);
        Intent deliver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeliverGoodsActivity.class.getName(), deliver.getComponent().getClassName());
        // The fix string reaches the deliver screen unchanged, along with the resolved address and
        // its district.
        assertEquals(FIX, deliver.getStringExtra("startLatAndLon"));
        assertEquals("广东省深圳市南山区南海大道3688号深圳大学", deliver.getStringExtra("addressName"));
        assertEquals("南山区", deliver.getStringExtra("district"));
    }

    @Test
    public void share() {
        HomeActivity home = (HomeActivity) loginToMain().getCurrentActivity();
        View qr = home.findViewById(R.id.iv_qr);
        shareOn(home);
        // The QR view shows while the share popup is open, and sharing on QQ hides it again.
        assertEquals(View.VISIBLE, qr.getVisibility());
        shot(home, "home-7-share");
        popup(R.id.llyt_qq).performClick();
        waitFor("shared", () -> "分享成功!".equals(lastToast()));
        assertEquals(View.GONE, qr.getVisibility());
        // WeChat and Weibo need their clients
        shareOn(home);
        popup(R.id.llyt_weixin).performClick();
        assertEquals("您还未安装微信客户端，请安装后再分享！", lastToast());
        shareOn(home);
        popup(R.id.llyt_sina).performClick();
        assertEquals("您还未安装新浪客户端，请安装后再分享！", lastToast());
        // Installing a package named com.tencent.mm is what lets the WeChat moments share go
        // through; Weibo stays uninstalled.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.nonLocalizedLabel = "微信";
        shadowOf(home.getPackageManager()).installPackage(weChat);
        shareOn(home);
        popup(R.id.llyt_friends).performClick();
        waitFor("shared on WeChat moments", () -> "分享成功!".equals(lastToast()));
    }

    @Test
    public void searchDrivers() {
        SearchActivity search = search(loginToMain());
        tap(search, R.id.btn_search);
        // A search without a truck type is refused.
        assertEquals("请选择车的类型", lastToast());
        // Province index 3 with 高栏车 must return at least 李强 and 王磊.
        SearchResultActivity result = results(search, 3, "高栏车");
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.searchResultListView)).getRefreshableView();
        String rows = rows(list);
        assertTrue(rows, rows.contains("李强") && rows.contains("王磊") && rows.contains("粤A66778  高栏车  载重30吨"));
        shot(result, "home-8-results");
        pullDown(result, R.id.searchResultListView);
        // The list is laid out after the pull so that its rows can be read again.
        layOut(result, R.id.searchResultListView);
        waitFor("the results pulled down", () -> rows(list).contains("李强"));
        // a short page is the last one
        pullUp(result, R.id.searchResultListView);
        waitFor("the end of the list", () -> "没有更多数据".equals(lastToast()));
        int li = row(list, "李强");
        // The phone icon of the row starts a dial intent with the driver's number.
        list.getAdapter().getView(li, null, list).findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000102", dial.getData().toString());
        list.performItemClick(null, li, 0);
        // A row click opens the driver detail, carrying the driver's id in the truckpadroneId
        // extra.
        assertEquals("102", next(DriverDetailActivity.class).getIntent().getStringExtra("truckpadroneId"));
    }

    @Test
    public void driverDetail() {
        MainActivity main = loginToMain();
        SearchActivity search = search(main);
        SearchResultActivity result = results(search, 6, "厢式货车");
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.searchResultListView)).getRefreshableView();
        list.performItemClick(null, row(list, "赵敏"), 0);
        DriverDetailActivity d = next(DriverDetailActivity.class);
        waitFor("the driver", () -> "赵敏".equals(text(d, R.id.tv_name)));
        assertEquals("未认证", text(d, R.id.tv_auth_state));
        assertEquals("南京市、杭州市", text(d, R.id.tv_citys));
        assertEquals("厢式货车 苏A11223 8吨 7.6米 6单", text(d, R.id.tv_truckType) + " " + text(d, R.id.tv_license_plate)
                + " " + text(d, R.id.tv_weight) + " " + text(d, R.id.tv_truckLength) + " " + text(d, R.id.tv_dealNum));
        assertEquals("加入关注", text(d, R.id.btn_addAttention));
        // Pictures load asynchronously, so the test waits until the truck picture holds a bitmap.
        waitFor("the pictures", () -> ((ImageView) d.findViewById(R.id.iv_truck)).getDrawable() instanceof BitmapDrawable);
        shot(d, "home-9-driver");
        tap(d, R.id.iv_head);
        next(ZoomImageActivity.class);
        tap(d, R.id.iv_truck);
        ImageView zoomed = next(ZoomImageActivity.class).findViewById(R.id.zoom_image_view);
        assertTrue(zoomed.getDrawable() instanceof BitmapDrawable);
        Bitmap truck = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_truck)).getDrawable()).getBitmap();
        int shown = ((BitmapDrawable) zoomed.getDrawable()).getBitmap().getPixel(40, 40);
        // The centre pixel of the truck bitmap must match pixel (40,40) of the zoomed bitmap,
        // which shows that the zoom screen displays the same picture.
        assertEquals(truck.getPixel(truck.getWidth() / 2, truck.getHeight() / 2), shown);
        tap(d, R.id.btn_callPhone);
        assertEquals("tel:13900000104", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
        tap(d, R.id.btn_addAttention);
        waitFor("followed", () -> "关注成功".equals(lastToast()));
        assertEquals("已关注", text(d, R.id.btn_addAttention));
        // A second tap on the follow button only repeats the followed toast.
        tap(d, R.id.btn_addAttention);
        assertEquals("已关注", lastToast());
        ListView followed = ((PullToRefreshListView) tab(main, 1, AttentionActivity.class).findViewById(R.id.attentionListView)).getRefreshableView();
        // A followed driver then appears on the 关注 tab.
        waitFor("the driver on the 关注 tab", () -> rows(followed).contains("赵敏"));
    }

    /** An unverified shipper may not deliver goods nor call a driver. */
    @Test
    public void verifiedOnly() {
        // A separate account logs in through the real login screen because loginToMain is not used
        // for it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phoneNum, "13800138001");
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        MainActivity main = next(MainActivity.class);
        HomeActivity home = (HomeActivity) main.getCurrentActivity();
        tap(home, R.id.btn_deliver_goods);
        waitFor("the refusal", () -> "您未通过认证，不能发货".equals(lastToast()));
        // Even an unverified shipper can search; only calling from the results is refused.
        SearchResultActivity result = results(search(main), 0, "厢式货车");
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.searchResultListView)).getRefreshableView();
        // Comparing the next started activity before and after the tap proves that no dial intent
        // was started.
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        list.getAdapter().getView(row(list, "张伟"), null, list).findViewById(R.id.iv_phone).performClick();
        waitFor("the refusal", () -> "您未通过认证，不能拨打车主电话".equals(lastToast()));
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    private static SearchActivity search(MainActivity main) {
        HomeActivity home = (HomeActivity) main.getCurrentActivity();
        tap(home, R.id.llyt_home_type);
        popup(R.id.llyt_search_choose).performClick();
        return next(SearchActivity.class);
    }

    /** Picks the province on the city wheel (its first city) and a truck type, and searches. */
    private static SearchResultActivity results(SearchActivity search, int province, String truckType) {
        tap(search, R.id.llyt_cityChoose);
        CityDialog city = (CityDialog) ShadowDialog.getLatestDialog();
        ((WheelView) city.findViewById(R.id.wheel_province)).setCurrentItem(province);
        city.findViewById(R.id.tv_city_done).performClick();
        tap(search, R.id.llyt_truckTypeChoose);
        Intent choose = shadowOf(search).getNextStartedActivityForResult().intent;
        ChooseCarTypeActivity chooser = start(ChooseCarTypeActivity.class, choose);
        ListView types = chooser.findViewById(R.id.truckTypeListView);
        waitFor("the truck types", () -> rows(types).contains(truckType));
        types.performItemClick(null, row(types, truckType), 0);
        // Choosing a type finishes the chooser, and its result is then handed back to the search
        // screen.
        assertTrue(chooser.isFinishing());
        shadowOf(search).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(truckType, text(search, R.id.tv_truckType));
        tap(search, R.id.btn_search);
        SearchResultActivity result = next(SearchResultActivity.class);
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.searchResultListView)).getRefreshableView();
        // The result list counts as loaded only when it has rows past its header views.
        waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return result;
    }

    private static void shareOn(HomeActivity home) {
        tap(home, R.id.llyt_home_type);
        popup(R.id.llyt_share_choose).performClick();
    }

    private static View popup(int id) {
        // The menu is a popup window, so its items are found in the application's latest popup and
        // not in the activity's views.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(id);
    }
}
