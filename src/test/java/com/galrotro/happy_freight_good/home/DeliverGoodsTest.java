/*
 * Drives the shipper's two-step deliver-goods flow through Robolectric, along with the map
 * location picker, the keyword search and the saved-address screens, and checks extras, view
 * texts, toasts and dialogs. Most tests begin with deliver(), which logs in, optionally with a
 * location fix taken from the amap.location system property, and opens step one. stepOne() then
 * fills step one in and returns the intent that starts step two, which release() and stepTwoChecks
 * build on. Each screen started for a result is created by hand from the captured intent, and its
 * result is handed back with receiveResult, so every helper runs the sub-screen to the end before
 * passing its result to the caller.
 */
package com.galrotro.happy_freight_good.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galrotro.happy_freight_good.AppTest;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.GoodsDetailActivity;
import com.galrotro.happy_freight_good.activity_good_order.OrderProcessingActivity;
import com.galrotro.happy_freight_good.activity_home.ChooseCarTypeActivity;
import com.galrotro.happy_freight_good.activity_home.DeliverGoodsActivity;
import com.galrotro.happy_freight_good.activity_home.DeliverGoodsNextActivity;
import com.galrotro.happy_freight_good.activity_home.LocationActivity;
import com.galrotro.happy_freight_good.activity_home.MapKeywordSearchActivity;
import com.galrotro.happy_freight_good.activity_home.MyActivity;
import com.galrotro.happy_freight_good.activity_main.GoodOrderActivity;
import com.galrotro.happy_freight_good.activity_main.HomeActivity;
import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_my.AddressEditActivity;
import com.galrotro.happy_freight_good.activity_my.CommonAddressActivity;
import com.galrotro.happy_freight_good.entity.GoodsOrder;
import com.galrotro.happy_freight_good.view.CityDialog;
import com.galrotro.happy_freight_good.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deliver goods, the map picker and saved addresses, and their input checks. */
public class DeliverGoodsTest extends AppTest {
    /**
     * SZU is also the address the fix 113.936166,22.533062 resolves to, which is why stepOne finds
     * it already in the start field.
     */
    private static final String SZU = "广东省深圳市南山区南海大道3688号深圳大学";
    private static final String PEARL = "上海市浦东新区世纪大道1号东方明珠";
    /**
     * Only deliver() sets this, and release() reads it to switch tabs, so release must run after a
     * deliver() (through stepOne) in the same test.
     */
    private MainActivity main;

    @After
    public void noFix() {
        // Clearing the fix after each test keeps it from reaching a later test that expects no
        // fix, such as stepOneChecks.
        System.clearProperty("amap.location");
    }

    @Test
    public void deliverStepOne() {
        // stepOne picks tomorrow as the date, the fix as the start, PEARL as the end and 高栏车 as
        // the truck type, with a count of 2 and a length of 9.6.
        Intent step2 = stepOne();
        assertEquals(DeliverGoodsNextActivity.class.getName(), step2.getComponent().getClassName());
        assertEquals(day(1), step2.getStringExtra("sendGoodDate"));
        // The tv_ extras carry the six-digit codes and the plain ones carry the full address text;
        // joining all four into one string puts them in a single assertion.
        assertEquals("440305 310115 " + SZU + " " + PEARL, step2.getStringExtra("tv_startAddress") + " "
                + step2.getStringExtra("tv_endAddress") + " " + step2.getStringExtra("startAddress") + " " + step2.getStringExtra("endAddress"));
        // The count of 2 comes from stepOne's taps: it starts at 1, add twice gives 3, and minus
        // once gives 2.
        assertEquals("3 2 9.6", step2.getStringExtra("tv_truckType") + " " + step2.getStringExtra("tv_truckNum") + " " + step2.getStringExtra("et_truckLength"));
        // the distance rule: metres on the sphere between the two points, to 0.1 m (深圳大学 to 东方明珠)
        assertEquals("1225247.1", step2.getStringExtra("distance"));
        // The static distance takes longitude, then latitude, for each point, in the same order as
        // the fix string.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma before the decimals
        try {
            // A German default locale would print the decimals with a comma, so a tolerance of
            // 1e-9 checks that the returned double does not change with the locale.
            assertEquals(1225247.1, DeliverGoodsActivity.distance(113.936166, 22.533062, 121.499718, 31.239703), 1e-9);
        } finally {
            // The restore sits in finally so that a failed assertion cannot leave German as the
            // default for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mapPicker() {
        // With a fix, the start field already holds SZU before the picker opens.
        DeliverGoodsActivity d = deliver(true);
        tap(d, R.id.rlyt_startAddress);
        // The picker is only recorded as a start request, so the test builds LocationActivity from
        // that intent itself.
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        LocationActivity map = start(LocationActivity.class, pick);
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // centre() reads the title of the last screen marker, and that title is first resolved to
        // the fix's address.
        waitFor("the centre's address", () -> SZU.equals(centre(aMap)));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.908692, 116.397477), 20));
        // The confirm tap comes before the address for the new camera position has resolved, so
        // the screen stays open and shows an alert with the still-querying message.
        tap(map, R.id.tv_custom); // before the new centre's address is back
        assertTrue(!map.isFinishing());
        assertEquals("定位详细地址,还在查询中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(map, R.id.et_search, "天安门");
        tap(map, R.id.btn_search);
        waitFor("the address found", () -> "北京市东城区东长安街天安门".equals(centre(aMap)));
        // The latitude is unchanged after the search, so the search result landed on the
        // coordinates the camera had already moved to.
        assertEquals(39.908692, aMap.getCameraPosition().target.latitude, 1e-9);
        shot(map, "home-11-map");
        tap(map, R.id.btn_keyword_search);
        Intent kw = shadowOf(map).getNextStartedActivityForResult().intent;
        MapKeywordSearchActivity search = start(MapKeywordSearchActivity.class, kw);
        tap(search, R.id.btn_search);
        // An empty keyword is refused with a toast and no search runs.
        assertEquals("请输入关键字", lastToast());
        type(search, R.id.et_keyword, "广州");
        tap(search, R.id.btn_search);
        ListView list = search.findViewById(R.id.addressListView);
        // For 广州 the list must hold exactly two matches before a row is chosen.
        waitFor("the matches", () -> list.getAdapter().getCount() == 2);
        shot(search, "home-11-keyword");
        assertTrue(rows(list).contains("广东省 广州市 天河区"));
        list.performItemClick(null, row(list, "广州塔"), 0);
        // The keyword screen's result goes back to the map screen, which recentres on the chosen
        // place.
        shadowOf(map).receiveResult(kw, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        String tower = "广东省广州市海珠区阅江西路222号广州塔";
        waitFor("the keyword's place", () -> tower.equals(centre(aMap)));
        tap(map, R.id.tv_custom);
        // Once the address is known, the same confirm tap that was refused before now finishes the
        // picker.
        assertTrue(map.isFinishing());
        shadowOf(d).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(tower, text(d, R.id.tv_startAddress));
        // The tag keeps the chosen place's code next to the text shown for it.
        assertEquals("440105", d.findViewById(R.id.tv_startAddress).getTag());
    }

    @Test
    public void deliverStepTwo() {
        Intent step2 = stepOne();
        // An empty price makes release choose the driver-quote option.
        GoodsDetailActivity quoted = release(step2, "");
        assertEquals("要求司机报价", text(quoted, R.id.tv_price));
        ImageView picture = quoted.findViewById(R.id.iv_goodsImg);
        waitFor("the uploaded photo", () -> picture.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10);
        // The check accepts any pixel with blue above 200 and red below 60 instead of one exact
        // colour, and the pixel's hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        // The same step-two intent is released a second time, now with a price, which is then
        // shown per ton.
        assertEquals("3500元/吨", text(release(step2, "3500"), R.id.tv_price));
    }

    /**
     * Fills in step 2 (a price, or "" to ask drivers to quote) with a photo and releases; the new order shows, and
     * is the first of the 货单 tab, finding a truck (10). Answers its goods detail.
     */
    private GoodsDetailActivity release(Intent step2, String price) {
        // Step two is built straight from the step-one intent, so it receives exactly the extras
        // that deliverStepOne checks.
        DeliverGoodsNextActivity n = Robolectric.buildActivity(DeliverGoodsNextActivity.class, step2).setup().get();
        cargo(n, "电子产品");
        assertEquals("电子产品", text(n, R.id.tv_goodsName));
        weight(n, "12");
        assertEquals("12立方", text(n, R.id.et_weight));
        // The two price paths are exclusive: the quote button or a typed price.
        if (price.isEmpty()) {
            tap(n, R.id.tv_price_report);
        } else {
            type(n, R.id.et_price_input, price);
        }
        // the photo: the camera's answer handed back as the system would
        tap(n, R.id.iv_photograph);
        // The photo dialog's camera button starts the camera for a result; the test captures that
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picture_camera).performClick();
        Intent camera = shadowOf(n).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The bitmap travels in the "data" extra with RESULT_OK, a blue 120×90 image that
        // deliverStepTwo later looks for.
        shadowOf(n).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The latest dialog right after the result is the upload dialog; it is captured before the
        // wait because later dialogs would replace it as the latest.
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor("the upload", () -> !uploading.isShowing());
        type(n, R.id.et_contact_person, "刘洋");
        type(n, R.id.et_phoneNum, "13700137000");
        shot(n, "home-12-step2");
        tap(n, R.id.btn_release);
        waitFor("released", n::isFinishing);
        assertEquals("发布成功！", lastToast());
        // The new order's id comes from the manifestId extra of the screen opened after release.
        OrderProcessingActivity order = next(OrderProcessingActivity.class);
        String id = order.getIntent().getStringExtra("manifestId");
        waitFor("the new order", () -> id.equals(text(order, R.id.tv_orderId)));
        assertEquals("电子产品 12立方", text(order, R.id.tv_goodsTypeAndWeight));
        assertEquals(SZU + " " + PEARL + " 高栏车 2", text(order, R.id.tv_startAddress) + " " + text(order, R.id.tv_endAddress)
                + " " + text(order, R.id.tv_truckType) + " " + text(order, R.id.tv_truckNum2));
        // Tab 2 of the main screen from deliver() holds the orders; its header views are skipped
        // when reading rows.
        ListView orders = ((PullToRefreshListView) tab(main, 2, GoodOrderActivity.class).findViewById(R.id.goodsOrderListView)).getRefreshableView();
        // The one-element array lets the polled lambda hand the first order back to the assertion
        // below.
        GoodsOrder[] first = new GoodsOrder[1];
        waitFor("the new order first on the 货单 tab", () -> orders.getCount() > orders.getHeaderViewsCount()
                && (first[0] = (GoodsOrder) orders.getItemAtPosition(orders.getHeaderViewsCount())) != null
                && id.equals(first[0].getManifestId()));
        // "10" is the status of an order that is still finding a truck, as the Javadoc says.
        assertEquals("10", first[0].getManifestStatus());
        tab(main, 0, HomeActivity.class);
        tap(order, R.id.btn_detail);
        GoodsDetailActivity goods = next(GoodsDetailActivity.class);
        // The detail is ready only once its price text has been filled in.
        waitFor("the goods detail", () -> !text(goods, R.id.tv_price).isEmpty());
        return goods;
    }

    /** Step 1's checks, the date rule (today or later) among them; without a location fix the start is empty. */
    @Test
    public void stepOneChecks() {
        // Without a fix, the start field is empty, so the start check is reached.
        DeliverGoodsActivity d = deliver(false);
        tap(d, R.id.btn_next);
        assertEquals("请选择发货日期", lastToast());
        // Yesterday is refused, and the date field stays empty.
        date(d, -1);
        assertEquals("请选择有效日期", lastToast());
        assertEquals("", text(d, R.id.tv_date));
        date(d, 0);
        assertEquals(day(0), text(d, R.id.tv_date));
        tap(d, R.id.btn_next);
        assertEquals("请选择起点地址", lastToast());
        saved(d, R.id.btn_commonAddress, SZU);
        tap(d, R.id.btn_next);
        assertEquals("请选择终点地址", lastToast());
        // Choosing the same saved address for both ends lets the check that compares start and end
        // run.
        saved(d, R.id.btn_commonAddress2, SZU);
        tap(d, R.id.btn_next);
        assertEquals("起点地址与终点地址不能相同", lastToast());
        saved(d, R.id.btn_commonAddress2, PEARL);
        tap(d, R.id.btn_next);
        assertEquals("请选择车型", lastToast());
        truckType(d, "平板车");
        // A length of 9.605 has three decimals, one more than allowed.
        type(d, R.id.et_truckLength, "9.605");
        tap(d, R.id.btn_next);
        assertEquals("车长小数只能保留两位小数", lastToast());
        // Minus at a count of 1 is refused, and the count stays at 1.
        tap(d, R.id.llyt_minus);
        assertEquals("车辆数量不能小于1", lastToast());
        assertEquals("1", text(d, R.id.tv_truckNum));

        // opened without extras, and saved addresses whose places are not found
        DeliverGoodsActivity bare = start(DeliverGoodsActivity.class, new Intent());
        // This property names the gazetteer file for this part of the test; with it, the saved
        // addresses' places are not found, and next is refused. The finally clears it again.
        System.setProperty("amap.gazetteer", "stubs/amap/missing.json");
        try {
            date(bare, 0);
            saved(bare, R.id.btn_commonAddress, SZU);
            saved(bare, R.id.btn_commonAddress2, PEARL);
            truckType(bare, "平板车");
            tap(bare, R.id.btn_next);
            assertEquals("地址位置还在查询中，请稍后或重新选择地址", lastToast());
        } finally {
            System.clearProperty("amap.gazetteer");
        }
    }

    @Test
    public void stepTwoChecks() {
        // Step two is started from a complete step one, so only its own checks can fail.
        DeliverGoodsNextActivity n = Robolectric.buildActivity(DeliverGoodsNextActivity.class, stepOne()).setup().get();
        tap(n, R.id.btn_release);
        assertEquals("请选择货物类型", lastToast());
        cargo(n, "普通货物");
        tap(n, R.id.btn_release);
        assertEquals("请选择重量/体积", lastToast());
        // An empty weight is refused inside the dialog, so the test dismisses the dialog itself
        // before trying again.
        weight(n, "");
        assertEquals("请输入", lastToast());
        ShadowDialog.getLatestDialog().dismiss();
        weight(n, "5");
        type(n, R.id.et_phoneNum, "12345");
        tap(n, R.id.btn_release);
        assertEquals("请输入一个有效的电话号码", lastToast());
        // Once the phone is cleared, that check passes, and the price check is reached next.
        type(n, R.id.et_phoneNum, "");
        tap(n, R.id.btn_release);
        assertEquals("请输入价格", lastToast());
        type(n, R.id.et_price_input, "3.456");
        tap(n, R.id.btn_release);
        assertEquals("价格只能保留两位小数", lastToast());
        // None of the refused attempts released anything.
        assertTrue(!n.isFinishing());
    }

    @Test
    public void savedAddresses() {
        HomeActivity home = (HomeActivity) loginToMain().getCurrentActivity();
        tap(home, R.id.img_home_avatar);
        MyActivity my = next(MyActivity.class);
        tap(my, R.id.rlyt_commonAddress);
        // The address screen is built through a controller so its lifecycle can be replayed later
        // to reload the list.
        ActivityController<CommonAddressActivity> ctl = Robolectric.buildActivity(CommonAddressActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CommonAddressActivity c = ctl.get();
        ListView list = c.findViewById(R.id.addressListview);
        waitFor("the addresses", () -> rows(list).contains(SZU) && rows(list).contains(PEARL));
        shot(c, "home-25-addresses");
        tap(c, R.id.llyt_add_address);
        AddressEditActivity add = next(AddressEditActivity.class);
        assertEquals("新增地址", text(add, R.id.tv_title));
        // Wheel positions 6, 1 and 2 give 江苏省/苏州市/姑苏区.
        area(add, 6, 1, 2);
        assertEquals("江苏省/苏州市/姑苏区", text(add, R.id.tv_address));
        type(add, R.id.et_detail_address, "东北街178号拙政园");
        tap(add, R.id.tv_custom);
        waitFor("saved", () -> add.isFinishing());
        // Pausing, stopping, restarting and resuming is how the list is reloaded after the editor
        // finishes.
        ctl.pause().stop().restart().resume();
        String added = "江苏省苏州市姑苏区东北街178号拙政园";
        waitFor("the new address", () -> rows(list).contains(added));
        // The row's view is taken from the adapter so that its own edit control can be clicked.
        list.getAdapter().getView(row(list, added), null, list).findViewById(R.id.llyt_edit).performClick();
        AddressEditActivity edit = next(AddressEditActivity.class);
        assertEquals("编辑地址 江苏省/苏州市/姑苏区 东北街178号拙政园", text(edit, R.id.tv_title) + " "
                + text(edit, R.id.tv_address) + " " + text(edit, R.id.et_detail_address));
        type(edit, R.id.et_detail_address, "东北街178号");
        tap(edit, R.id.tv_custom);
        waitFor("saved", () -> edit.isFinishing());
        assertEquals("保存成功", lastToast());
        ctl.pause().stop().restart().resume();
        String edited = "江苏省苏州市姑苏区东北街178号";
        // The edited address is a prefix of the old one, so the check matches it with a trailing
        // space and also requires the old text to be gone.
        waitFor("the edited address", () -> rows(list).contains(edited + " ") && !rows(list).contains(added));
        list.getAdapter().getView(row(list, edited + " "), null, list).findViewById(R.id.llyt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> !rows(list).contains(edited));
        // Deleting one address leaves the others in the list.
        assertTrue(rows(list).contains(PEARL));
    }

    @Test
    public void addressEditChecks() {
        // A frequentAddressId of "0" opens the editor on a new address.
        AddressEditActivity add = start(AddressEditActivity.class, new Intent().putExtra("frequentAddressId", "0"));
        tap(add, R.id.tv_custom);
        assertEquals("请选择地区", lastToast());
        area(add, 3, 0, 2);
        // Wheel positions 3, 0 and 2 give only two parts here.
        assertEquals("上海市/浦东新区", text(add, R.id.tv_address));
        tap(add, R.id.tv_custom);
        assertEquals("请输入详细地址", lastToast());
        // Position 0 on each wheel gives the whole-country choice, 全国.
        area(add, 0, 0, 0);
        assertEquals("全国", text(add, R.id.tv_address));
        assertTrue(!add.isFinishing());
    }

    /** Step 1 from the home screen: date, start (the location fix), saved end, truck type, count and length. */
    private Intent stepOne() {
        // stepOne needs a fix because the start is taken from it and never picked.
        DeliverGoodsActivity d = deliver(true);
        assertEquals(SZU, text(d, R.id.tv_startAddress));
        shot(d, "home-10-step1");
        date(d, 1);
        saved(d, R.id.btn_commonAddress2, PEARL);
        truckType(d, "高栏车");
        tap(d, R.id.llyt_add);
        tap(d, R.id.llyt_add);
        // The count goes 1, 2, 3 and then back to 2.
        tap(d, R.id.llyt_minus);
        type(d, R.id.et_truckLength, "9.6");
        tap(d, R.id.btn_next);
        // Step one's next button starts step two through the application, so the intent is read
        // from the application's record.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in, located at 深圳大学 or with no fix, and opens deliver goods. */
    private DeliverGoodsActivity deliver(boolean fix) {
        if (fix) {
            // With no fix, the property stays unset, because the @After method clears it after
            // every test.
            System.setProperty("amap.location", "113.936166,22.533062");
        }
        main = loginToMain();
        HomeActivity home = (HomeActivity) main.getCurrentActivity();
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        // With a fix, the wait lasts until a marker appears; without one, it needs the marker list
        // to be empty.
        waitFor("the fix", () -> map.getMapScreenMarkers().isEmpty() != fix);
        // Resetting the dialog record means later getLatestDialog calls only see dialogs opened
        // after this point.
        ShadowDialog.reset();
        tap(home, R.id.btn_deliver_goods);
        return next(DeliverGoodsActivity.class);
    }

    private static String centre(AMap map) {
        List<Marker> markers = map.getMapScreenMarkers();
        // Returns null when there are no markers yet, so waitFor's equals checks stay false until
        // a marker appears.
        return markers.isEmpty() ? null : markers.get(markers.size() - 1).getTitle();
    }

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0, so one is added; with zero padding, January gives 01 and the
        // 9th of a month gives 09.
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static void date(DeliverGoodsActivity d, int days) {
        tap(d, R.id.rlyt_chooseDate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_date_ok).performClick();
    }

    /** Picks a saved address in the address screen's picker mode. */
    private static void saved(DeliverGoodsActivity d, int button, String address) {
        tap(d, button);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        CommonAddressActivity c = start(CommonAddressActivity.class, i);
        ListView list = c.findViewById(R.id.addressListview);
        waitFor("the addresses", () -> rows(list).contains(address));
        int r = row(list, address);
        // The row's real view is passed to the click so that the picker's listener receives a
        // view.
        list.performItemClick(list.getAdapter().getView(r, null, list), r, 0);
        shadowOf(d).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Idling the main looper lets the deliver screen finish handling the returned address
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    private static void truckType(DeliverGoodsActivity d, String name) {
        tap(d, R.id.rlyt_chooseTruckType);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        ChooseCarTypeActivity c = start(ChooseCarTypeActivity.class, i);
        ListView types = c.findViewById(R.id.truckTypeListView);
        waitFor("the truck types", () -> rows(types).contains(name));
        // Choosing a row ends the chooser, and its result is handed back on the next line.
        types.performItemClick(null, row(types, name), 0);
        shadowOf(d).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(name, text(d, R.id.tv_truckType));
    }

    /** The cargo type dialog: a tap on a type, then confirm. */
    private static void cargo(DeliverGoodsNextActivity n, String name) {
        // Without a reset, the wait could see an older dialog that has no cargo grid.
        ShadowDialog.reset();
        tap(n, R.id.rlyt_goodsType);
        waitFor("the cargo types", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.goodsTypeGridView) != null);
        Dialog types = ShadowDialog.getLatestDialog();
        GridView grid = types.findViewById(R.id.goodsTypeGridView);
        // The cargo grid must offer six types.
        assertEquals(6, grid.getAdapter().getCount());
        int i = row(grid, name);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
        types.findViewById(R.id.llyt_confirm).performClick();
    }

    /** The weight/volume dialog: volume, then the number. */
    private static void weight(DeliverGoodsNextActivity n, String number) {
        tap(n, R.id.btn_weight_layout);
        Dialog w = ShadowDialog.getLatestDialog();
        // btn_2 picks volume, which is why the weights show 立方.
        w.findViewById(R.id.btn_2).performClick();
        ((TextView) w.findViewById(R.id.ed_text)).setText(number);
        w.findViewById(R.id.btn_ok).performClick();
    }

    /** Turns the area wheels of the address screen's city dialog and confirms. */
    private static void area(AddressEditActivity a, int province, int city, int district) {
        tap(a, R.id.rlyt_choose_address);
        CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_province)).setCurrentItem(province);
        ((WheelView) dialog.findViewById(R.id.wheel_city)).setCurrentItem(city);
        ((WheelView) dialog.findViewById(R.id.wheel_area)).setCurrentItem(district);
        // The done button applies all three wheel positions at once, so every wheel is set before
        // it is pressed.
        dialog.findViewById(R.id.tv_city_done).performClick();
    }
}
