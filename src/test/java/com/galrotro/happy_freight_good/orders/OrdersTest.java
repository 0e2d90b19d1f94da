/*
 * Robolectric tests that drive the order screens from the main tabs through to their detail
 * screens. They check list paging and reloads, state icons, which activity each row or button
 * starts and with what extras, and the toasts shown after each server reply. Each test logs in,
 * opens a tab or screen, and waits for rows that load asynchronously before asserting. The private
 * helpers unwrap the pull-to-refresh ListView and its header adapter so rows are read from the
 * data adapter. They also find rows by a predicate on their item and click them with the header
 * offset applied.
 */
package com.galrotro.happy_freight_good.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrotro.happy_freight_good.AppTest;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.GoodsDetailActivity;
import com.galrotro.happy_freight_good.activity_good_order.NavigationActivity;
import com.galrotro.happy_freight_good.activity_good_order.OrderProcessingActivity;
import com.galrotro.happy_freight_good.activity_good_order.OrderSubmitActivity;
import com.galrotro.happy_freight_good.activity_good_order.RefundActivity;
import com.galrotro.happy_freight_good.activity_good_order.TransportDetailActivity;
import com.galrotro.happy_freight_good.activity_good_order.WaybillActivity;
import com.galrotro.happy_freight_good.activity_good_order.ZoomImageActivity;
import com.galrotro.happy_freight_good.activity_home.DriverDetailActivity;
import com.galrotro.happy_freight_good.activity_home.MyActivity;
import com.galrotro.happy_freight_good.activity_main.AttentionActivity;
import com.galrotro.happy_freight_good.activity_main.GoodOrderActivity;
import com.galrotro.happy_freight_good.activity_main.HomeActivity;
import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_my.EvaluationActivity;
import com.galrotro.happy_freight_good.activity_my.HistoryActivity;
import com.galrotro.happy_freight_good.entity.Attention;
import com.galrotro.happy_freight_good.entity.GoodsOrder;
import com.galrotro.happy_freight_good.entity.Waybill;
import com.galrotro.happy_freight_good.huanxin.Chat;
import com.galrotro.happy_freight_good.view.ZoomImageView;
import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders, waybills, refund, rating, history, attention, chat and zoom, and the truck-count cap of order processing. */
public class OrdersTest extends AppTest {
    /**
     * Maps a manifest status code to the drawable that an orders-list row must show as its state
     * icon. Its key set is also the exact set of statuses that the first two pages must cover
     * together, and each key drives one click check in the first test.
     */
    private static final Map<String, Integer> ORDER_ICONS = Map.of("10", R.drawable.icon_finding_car,
            "20", R.drawable.icon_suring_car, "30", R.drawable.icon_sured_car, "40", R.drawable.icon_closed,
            "50", R.drawable.icon_finished);
    /**
     * Maps a waybill status code to its state icon. A listed waybill whose status is missing here
     * gives a null that cannot be unboxed into assertIcon's int parameter, so the row check fails.
     */
    private static final Map<String, Integer> WAYBILL_ICONS = Map.of("20", R.drawable.icon_transporting,
            "30", R.drawable.icon_arrived_at, "40", R.drawable.icon_finished, "50", R.drawable.icon_closed);

    // ------------------------------------------------------------------ orders list
    @Test
    public void ordersListIsPagedWithStatusIconsAndOpensByStatus() {
        // Tab index 2 of the main screen holds the orders list, as the GoodOrderActivity class
        // passed alongside it shows.
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        int list = R.id.goodsOrderListView;
        // The first page holds ten rows, and the later "more than 10" check relies on that page
        // size.
        waitFor("page 1 of the orders", () -> count(orders, list) == 10);
        // Loading more without a reachable server must still close the refresh indicator rather
        // than leave it spinning.
        assertTrue("a failed load closes the indicator", pullUpWithoutServer(orders, list));
        // Returning from a detail screen reloads the list, so the count must settle back to
        // exactly one page rather than a duplicated page being appended.
        ReflectionHelpers.callInstanceMethod(orders, "onResume"); // back from a detail screen: reloaded
        layOut(orders, list);
        waitFor("page 1 again", () -> count(orders, list) == 10);
        pullUp(orders, list);
        // A count above ten means a second page was appended to the first.
        waitFor("page 2 of the orders", () -> count(orders, list) > 10);
        shot(orders, "orders-list");
        // ids catches a manifest listed on both pages; statuses collects which status codes
        // appeared across them.
        Set<String> statuses = new HashSet<>(), ids = new HashSet<>();
        for (int i = 0; i < count(orders, list); i++) {
            GoodsOrder o = (GoodsOrder) rows(orders, list).getItem(i);
            // Set.add returns false for an id already seen, which fails the assertion with that id
            // in the message.
            assertTrue("listed twice: " + o.getManifestId(), ids.add(o.getManifestId()));
            View row = row(orders, list, i);
            assertEquals(o.getManifestId(), text(row, R.id.tv_waybillNum));
            // The icon is compared by bitmap pixels, because a separately loaded drawable is a
            // different object even for the same resource.
            assertIcon(row.findViewById(R.id.iv_state_waybill), ORDER_ICONS.get(o.getManifestStatus()));
            statuses.add(o.getManifestStatus());
        }
        // Both pages together must cover every status in ORDER_ICONS, otherwise indexOf below
        // would return -1 for the missing one.
        assertEquals(ORDER_ICONS.keySet(), statuses);
        for (String status : ORDER_ICONS.keySet()) {
            // Finds the first row carrying this status; one row per status is enough to check
            // routing.
            int i = indexOf(orders, list, o -> status.equals(((GoodsOrder) o).getManifestStatus()));
            clickRow(orders, list, i);
            // Status codes are compared as strings, which orders correctly because all are two
            // digits. "10" and "20" sort before "30" and open OrderProcessingActivity, while "30",
            // "40" and "50" open WaybillActivity.
            Intent opened = assertStarted(status.compareTo("30") < 0 ? OrderProcessingActivity.class : WaybillActivity.class);
            // The started screen must receive the clicked row's manifest id as its "manifestId"
            // extra.
            assertEquals(((GoodsOrder) rows(orders, list).getItem(i)).getManifestId(), opened.getExtras().get("manifestId"));
        }
    }

    // ------------------------------------------------------------------ order processing
    @Test
    public void orderProcessingDeletesChoosesSubmitsAndCancels() {
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        OrderProcessingActivity p = openOrder(orders, "1003");
        // offer returns null until the driver list has laid out child views, so this waits for the
        // offers to load.
        waitFor("the offers of 1003", () -> offer(p, "陈刚") != null);
        // The fixture order wants one truck and has two offers.
        assertEquals("1", text(p, R.id.tv_truckNum2));
        assertEquals("2人", text(p, R.id.tv_grabOrder_pNum));
        assertEquals("2800元/车", text(offer(p, "赵敏"), R.id.tv_price));
        shot(p, "order-processing");

        // a choice, then the row above it deleted: the ticks and the truck total start again
        assertTrue(choose(p, "陈刚"));
        // Deleting an offer asks for confirmation first, so the dialog's positive button must be
        // pressed before anything is sent.
        offer(p, "赵敏").findViewById(R.id.llyt_delete).performClick();
        confirmDialog();
        // The count text and the list rows update separately, so the test waits for the count here
        // and for the row below.
        waitFor("the offer deleted", () -> "1人".equals(text(p, R.id.tv_grabOrder_pNum)));
        waitFor("the list relaid", () -> offer(p, "赵敏") == null);
        // After the list is rebuilt the earlier tick is gone, even though the chosen offer was not
        // the one deleted.
        assertFalse(((CheckBox) offer(p, "陈刚").findViewById(R.id.cbox_choose)).isChecked());

        // The detail button opens the goods detail of this same order.
        tap(p, R.id.btn_detail);
        assertEquals("1003", assertStarted(GoodsDetailActivity.class).getExtras().getString("manifestId"));

        // Choosing again is needed because the deletion cleared the tick.
        assertTrue(choose(p, "陈刚"));
        tap(p, R.id.btn_submit);
        OrderSubmitActivity submit = next(OrderSubmitActivity.class);
        // The summary names one owner and one truck, matching the single offer chosen.
        assertEquals("共1位车主，1辆车", text(submit, R.id.tv_totalTruck));
        tap(submit, R.id.btn_confirm);
        // Confirming finishes the submit screen only after the server accepts the trucks.
        waitFor("the trucks confirmed", submit::isFinishing);
        assertEquals("提交成功", lastToast());
        // The processing screen finishes as well, so returning does not show the submitted order
        // as still open.
        assertTrue(p.isFinishing());
        // The flow continues to the order's waybills, where the submitted offer now appears as one
        // waybill in transit status "20".
        WaybillActivity waybills = next(WaybillActivity.class);
        waitFor("the new waybill", () -> count(waybills, R.id.waybillListView) == 1);
        Waybill w = (Waybill) rows(waybills, R.id.waybillListView).getItem(0);
        assertEquals("20", w.getWaybillStatus());
        assertEquals("2900", w.getPrice());

        // cancelling another order, one still finding a truck
        OrderProcessingActivity p2 = openOrder(orders, "1001");
        // Waits for the header to show 1001 so that the cancel acts on a loaded order.
        waitFor("order 1001", () -> "1001".equals(text(p2, R.id.tv_orderId)));
        // tv_custom is this screen's cancel action; it asks for confirmation before the order is
        // cancelled.
        tap(p2, R.id.tv_custom);
        confirmDialog();
        waitFor("the order cancelled", p2::isFinishing);
        assertEquals("货单取消成功", lastToast());
    }

    // ------------------------------------------------------------------ rule: truck-count cap
    @Test
    public void choosingOffersIsCappedByTheTruckCount() {
        loginToMain();
        // Starts the screen directly with only the "manifestId" extra, skipping the orders list.
        OrderProcessingActivity p = start(OrderProcessingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderProcessingActivity.class).putExtra("manifestId", "1002"));
        waitFor("the offers of 1002", () -> offer(p, "王磊") != null);
        // Order 1002 allows three trucks, which sets the cap checked below.
        assertEquals("3", text(p, R.id.tv_truckNum2));
        // Submitting with nothing chosen is refused with a toast and starts no screen.
        tap(p, R.id.btn_submit);
        assertEquals("请选择车主后提交订单", lastToast());
        assertTrue(choose(p, "张伟"));      // 1 of 3
        assertTrue(choose(p, "李强"));      // 3 of 3
        // The running total adds each offer's truck count; adding this one-truck offer would give
        // 3 + 1 = 4, above the cap, so its tick stays off and a toast names the cap.
        assertFalse(choose(p, "王磊"));     // 4 of 3: refused
        assertEquals("已经超出3辆车！", lastToast());
        // Unticking subtracts that offer's two trucks, so the total drops from 3 to 1 and room
        // opens for the refused offer.
        assertFalse(choose(p, "李强"));     // unchosen: 1 of 3
        assertTrue(choose(p, "王磊"));      // 2 of 3
    }

    // ------------------------------------------------------------------ goods detail and zoom
    @Test
    public void goodsDetailShowsTheOrderAndItsPictureZooms() {
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        OrderProcessingActivity p = openOrder(orders, "1009");
        // Waits for the header so the detail button opens a loaded order.
        waitFor("order 1009", () -> "1009".equals(text(p, R.id.tv_orderId)));
        tap(p, R.id.btn_detail);
        GoodsDetailActivity d = next(GoodsDetailActivity.class);
        waitFor("the goods detail", () -> "1009".equals(text(d, R.id.tv_orderId)));
        assertEquals("王明", text(d, R.id.tv_name));
        assertEquals("已认证", text(d, R.id.tv_auth_state));
        assertEquals("800元/车", text(d, R.id.tv_price));
        assertEquals("面包车", text(d, R.id.tv_truckType));
        // Goods type and weight are joined with a space in one text view.
        assertEquals("食品饮料 2吨", text(d, R.id.tv_goodsTypeAndWeight));
        assertEquals("不限", text(d, R.id.tv_truckLength));
        assertEquals("饮料", text(d, R.id.tv_remark));
        ImageView picture = d.findViewById(R.id.iv_goodsImg);
        // The picture loads asynchronously, so this waits until the image view holds a bitmap
        // drawable.
        waitFor("the goods picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        shot(d, "goods-detail");

        // Tapping the picture opens the zoom screen.
        tap(d, R.id.iv_goodsImg);
        ZoomImageActivity zoom = next(ZoomImageActivity.class);
        ZoomImageView image = zoom.findViewById(R.id.zoom_image_view);
        // The zoom screen must hold a decoded bitmap, not an empty drawable.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Runs pending main-thread work first, so the scale read next is the settled starting
        // value.
        ShadowLooper.idleMainLooper();
        float before = scale(image);
        long t = android.os.SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each an up 50 ms after its down at the same point, fall within
        // the platform's double-tap timeout.
        for (long at : new long[] { t, t + 100 }) {
            image.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // The X scale of the image matrix must grow after the double tap.
        assertTrue("a double tap zooms in", scale(image) > before);
        shot(zoom, "zoom-image");
    }

    // ------------------------------------------------------------------ waybills of an order
    @Test
    public void waybillsOfAnOrderOpenByStatus() {
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        // Order 1013 has four waybills in the fixture, one per icon status.
        WaybillActivity wb = openWaybills(orders, "1013");
        int list = R.id.waybillListView;
        waitFor("the waybills of 1013", () -> count(wb, list) == 4);
        // Simulates returning from a detail screen; the reload must replace the four rows, not
        // append a second copy.
        ReflectionHelpers.callInstanceMethod(wb, "onStart"); // back from a detail screen: reloaded
        layOut(wb, list);
        waitFor("the waybills again", () -> count(wb, list) == 4);
        int rateable = indexOf(wb, list, w -> "5011".equals(((Waybill) w).getWaybillId()));
        int inTransit = indexOf(wb, list, w -> "5009".equals(((Waybill) w).getWaybillId()));
        // Binds the in-transit waybill into the view of the rateable row, as ListView recycling
        // does, to check the rating button is hidden again rather than left visible.
        View reused = rows(wb, list).getView(inTransit, row(wb, list, rateable), listView(wb, list));
        assertEquals("a reused row keeps no rating button", View.GONE, reused.findViewById(R.id.tv_state_evaluation).getVisibility());
        shot(wb, "waybills");
        // With only four waybills, loading more shows the no-more-data toast.
        pullUp(wb, list);
        assertEquals("没有更多数据", lastToast());
        for (int i = 0; i < 4; i++) {
            Waybill w = (Waybill) rows(wb, list).getItem(i);
            View row = row(wb, list, i);
            assertIcon(row.findViewById(R.id.iv_state_waybill), WAYBILL_ICONS.get(w.getWaybillStatus()));
            TextView badge = row.findViewById(R.id.tv_state_evaluation);
            // Only waybill 5011 shows the rating badge; the waybill id is the failure message.
            assertEquals(w.getWaybillId(), "5011".equals(w.getWaybillId()), badge.getVisibility() == View.VISIBLE);
            clickRow(wb, list, i);
            // A status "50" waybill opens the goods detail of its parent order instead of the
            // transport detail.
            if ("50".equals(w.getWaybillStatus())) {
                assertEquals("1013", assertStarted(GoodsDetailActivity.class).getExtras().getString("manifestId"));
            } else {
                Intent detail = assertStarted(TransportDetailActivity.class);
                assertEquals(w.getWaybillId(), detail.getExtras().getString("waybillId"));
                // The "flag" extra is derived from the status as status / 10 - 1, so "20" gives
                // "1", "30" gives "2" and "40" gives "3".
                assertEquals(String.valueOf(Integer.parseInt(w.getWaybillStatus()) / 10 - 1), detail.getExtras().getString("flag"));
            }
            // The rating badge opens the evaluation screen for that waybill.
            if (badge.getVisibility() == View.VISIBLE) {
                assertEquals("待评价", badge.getText().toString());
                badge.performClick();
                assertEquals("5011", assertStarted(EvaluationActivity.class).getExtras().get("waybillId"));
            }
        }
    }

    // ------------------------------------------------------------------ transport detail and its zoom
    @Test
    public void transportDetailCallsChatsMapsCancelsAndFinishes() {
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        WaybillActivity wb = openWaybills(orders, "1004");
        TransportDetailActivity t = openWaybill(wb, "5001");
        // The driver and the waybill fields arrive separately, so each gets its own wait.
        waitFor("the driver of 5001", () -> "张伟".equals(text(t, R.id.tv_name)));
        waitFor("waybill 5001", () -> "5001".equals(text(t, R.id.tv_orderId)));
        assertEquals("运输中", text(t, R.id.tv_title));
        // A per-truck price shows with its unit in tv_gold and as a plain amount in tv_money.
        assertEquals("7800元/车", text(t, R.id.tv_gold));
        assertEquals("7800元", text(t, R.id.tv_money));
        assertEquals("厢式货车", text(t, R.id.tv_truckType2));
        shot(t, "transport-in-transit");

        // The dial intent appears only after a check answers, which dialled waits for.
        tap(t, R.id.llyt_callPhone);
        Intent dial = dialled();
        assertEquals("tel:13900000101", dial.getData().toString());
        tap(t, R.id.llyt_sendMessage);
        // The message button opens a chat titled with the driver's name.
        Chat chat = next(Chat.class);
        assertEquals("张伟", text(chat, R.id.tv_title));
        assertEquals("1113900000101", chat.getIntent().getStringExtra("account"));

        // The location row is shown for a waybill in transit.
        assertEquals(View.VISIBLE, t.findViewById(R.id.llyt_location).getVisibility());
        tap(t, R.id.iv_location);
        NavigationActivity nav = next(NavigationActivity.class);
        // The route map must hold exactly three screen markers.
        assertEquals(3, ((MapView) nav.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
        shot(nav, "route-map");

        // tv_custom cancels the waybill after the confirmation dialog.
        tap(t, R.id.tv_custom);
        confirmDialog();
        waitFor("the waybill cancelled", t::isFinishing);
        assertEquals("运单取消成功", lastToast());

        // an arrived waybill: receipt, refund, confirm finished
        WaybillActivity wb2 = openWaybills(orders, "1014");
        TransportDetailActivity a = openWaybill(wb2, "5013");
        waitFor("waybill 5013", () -> "5013".equals(text(a, R.id.tv_orderId)));
        assertEquals("已运达", text(a, R.id.tv_title));
        // A per-ton price shows as the price per ton and the load per truck, joined by a tab.
        assertEquals("120元/吨\t20吨/车", text(a, R.id.tv_gold));
        // An arrived waybill shows the receipt, refund and finish buttons.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llyt_btn).getVisibility());
        ImageView receipt = a.findViewById(R.id.iv_order);
        // The receipt picture loads asynchronously before it can be tapped.
        waitFor("the receipt picture", () -> receipt.getDrawable() instanceof BitmapDrawable);
        shot(a, "transport-arrived");
        tap(a, R.id.iv_order);
        assertStarted(ZoomImageActivity.class);
        tap(a, R.id.btn_refund);
        // The refund screen receives the waybill id as its "waybillId" extra.
        assertEquals("5013", assertStarted(RefundActivity.class).getExtras().getString("waybillId"));
        tap(a, R.id.btn_finished);
        // Confirming the waybill as finished closes the screen after the server reply.
        waitFor("the waybill finished", a::isFinishing);
        assertEquals("交易成功!", lastToast());
    }

    // ------------------------------------------------------------------ refund
    @Test
    public void refundRequestShowsOnTheWaybill() {
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        TransportDetailActivity t = openWaybill(openWaybills(orders, "1004"), "5002");
        waitFor("waybill 5002", () -> "5002".equals(text(t, R.id.tv_orderId)));
        // Opens the refund screen from a waybill still in transit.
        tap(t, R.id.btn_refund);
        RefundActivity r = next(RefundActivity.class);
        tap(r, R.id.btn_submit);
        // Submitting without a reason is refused with a toast.
        assertEquals("请输入退款详细原因", lastToast());
        // Picking the "other" reason lets a free-text description be typed.
        tap(r, R.id.iv_other);
        type(r, R.id.et_reason_description, "司机未按时送达");
        shot(r, "refund");
        tap(r, R.id.btn_submit);
        waitFor("the refund applied", r::isFinishing);
        assertEquals("申请退款成功", lastToast());

        // Reopens the detail with the same intent, so the refund shown is read back from the
        // server rather than kept in memory.
        TransportDetailActivity again = start(TransportDetailActivity.class, t.getIntent());
        waitFor("the refund shown", () -> again.findViewById(R.id.llyt_reason).getVisibility() == View.VISIBLE);
        assertEquals("其它", text(again, R.id.tv_reason));
        assertEquals("司机未按时送达", text(again, R.id.tv_reason_description));
        // Once a refund is requested the action buttons are hidden.
        assertEquals(View.GONE, again.findViewById(R.id.llyt_btn).getVisibility());
    }

    // ------------------------------------------------------------------ rating
    @Test
    public void ratingAWaybill() {
        GoodOrderActivity orders = tab(loginToMain(), 2, GoodOrderActivity.class);
        WaybillActivity wb = openWaybills(orders, "1006");
        int list = R.id.waybillListView;
        waitFor("the waybills of 1006", () -> count(wb, list) == 2);
        int i = indexOf(wb, list, w -> "5006".equals(((Waybill) w).getWaybillId()));
        row(wb, list, i).findViewById(R.id.tv_state_evaluation).performClick();
        EvaluationActivity e = next(EvaluationActivity.class);
        assertEquals("5006", text(e, R.id.tv_waybillId));
        RatingBar stars = e.findViewById(R.id.rb_score);
        // A zero rating is refused before anything is sent.
        stars.setRating(0);
        tap(e, R.id.btn_submit);
        assertEquals("请为车主评分", lastToast());
        // Reads the driver's stars before the rating so the change can be checked after it.
        assertEquals(5, driverStars("105", "陈刚")); // 5.0 from three ratings
        stars.setRating(1);
        type(e, R.id.et_content, "晚到两天");
        shot(e, "evaluation");
        tap(e, R.id.btn_submit);
        // The screen finishes only after the server saves the rating.
        waitFor("the rating saved", e::isFinishing);
        assertEquals("评价成功", lastToast());

        WaybillActivity again = start(WaybillActivity.class, wb.getIntent());
        waitFor("the waybills again", () -> count(again, list) == 2);
        int j = indexOf(again, list, w -> "5006".equals(((Waybill) w).getWaybillId()));
        // The reloaded waybill carries evaluation "1", meaning rated.
        assertEquals("1", ((Waybill) rows(again, list).getItem(j)).getEvaluation());
        // A rated waybill no longer shows the rating button.
        assertEquals(View.GONE, row(again, list, j).findViewById(R.id.tv_state_evaluation).getVisibility());
        // Three ratings of 5 plus the new 1 give (15 + 1) / 4 = 4.0.
        assertEquals(4, driverStars("105", "陈刚")); // 4.0
    }

    // ------------------------------------------------------------------ history
    @Test
    public void historyListsFinishedWaybills() {
        // Tab index 0 is the home screen; its avatar leads to MyActivity and then to the history.
        HomeActivity home = tab(loginToMain(), 0, HomeActivity.class);
        tap(home, R.id.img_home_avatar);
        MyActivity my = next(MyActivity.class);
        tap(my, R.id.rlyt_historyWaybill);
        HistoryActivity h = next(HistoryActivity.class);
        int list = R.id.historyListview;
        // The fixture has at least three finished waybills; the exact count is recorded next.
        waitFor("the history", () -> count(h, list) >= 3);
        int shown = count(h, list);
        // Simulates returning from a detail screen; the reload must keep the same count rather
        // than append.
        ReflectionHelpers.callInstanceMethod(h, "onStart"); // back from a detail screen: reloaded
        layOut(h, list);
        waitFor("the history again", () -> count(h, list) == shown);
        // A pull down refreshes the list and must also leave the count unchanged.
        pullDown(h, list);
        layOut(h, list);
        waitFor("the history pulled down", () -> count(h, list) == shown);
        shot(h, "history");
        pullUp(h, list);
        // All finished waybills fit on one page, so loading more shows the no-more-data toast.
        assertEquals("没有更多数据", lastToast());
        boolean rated = false, unrated = false;
        for (int i = 0; i < count(h, list); i++) {
            Waybill w = (Waybill) rows(h, list).getItem(i);
            // The history lists only finished waybills, status "40".
            assertEquals("40", w.getWaybillStatus());
            TextView badge = row(h, list, i).findViewById(R.id.tv_state_evaluation);
            // Evaluation "1" shows as rated; any other value shows as awaiting a rating.
            assertEquals("1".equals(w.getEvaluation()) ? "已评价" : "待评价", badge.getText().toString());
            // Only the first unrated row is clicked; its badge opens the evaluation screen.
            if ("-1".equals(w.getEvaluation()) && !unrated) {
                unrated = true;
                badge.performClick();
                assertEquals(w.getWaybillId(), assertStarted(EvaluationActivity.class).getExtras().get("waybillId"));
            } else if ("1".equals(w.getEvaluation()) && !rated) {
                rated = true;
                badge.performClick();
                // A rated badge starts no screen when tapped.
                assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            }
        }
        // The fixture must contain both a rated and an unrated waybill for both branches to run.
        assertTrue(rated && unrated);
        clickRow(h, list, 0);
        Intent detail = assertStarted(TransportDetailActivity.class);
        // Status "40" gives flag "3" by the status / 10 - 1 rule used in the waybill list.
        assertEquals("3", detail.getExtras().getString("flag"));
        TransportDetailActivity t = start(TransportDetailActivity.class, detail);
        waitFor("the finished waybill", () -> detail.getExtras().getString("waybillId").equals(text(t, R.id.tv_orderId)));
        assertEquals("已完成", text(t, R.id.tv_title));
        // A finished waybill shows no action buttons.
        assertEquals(View.GONE, t.findViewById(R.id.llyt_btn).getVisibility());
    }

    // ------------------------------------------------------------------ attention list
    @Test
    public void attentionListCallsChatsOpensAndUnfollows() {
        // Tab index 1 of the main screen holds the followed drivers.
        AttentionActivity at = tab(loginToMain(), 1, AttentionActivity.class);
        int list = R.id.attentionListView;
        waitFor("the followed drivers", () -> indexOf(at, list, d -> "103".equals(((Attention) d).getTruckpadroneId())) >= 0);
        shot(at, "attention");
        int shown = count(at, list);
        // A pull down reloads the list in place, so the count must stay the same.
        pullDown(at, list);
        layOut(at, list);
        waitFor("the list pulled down", () -> count(at, list) == shown);
        pullUp(at, list);
        assertEquals("没有更多数据", lastToast());
        int i = indexOf(at, list, d -> "103".equals(((Attention) d).getTruckpadroneId()));
        View row = row(at, list, i);
        assertEquals("王磊", text(row, R.id.tv_name));
        // A driver's cities are joined with an ideographic comma.
        assertEquals("上海市、南京市", text(row, R.id.tv_city));
        // Each row has its own call, message and detail targets, each checked by the intent it
        // starts.
        row.findViewById(R.id.llyt_callPhone).performClick();
        assertEquals("tel:13900000103", dialled().getData().toString());
        row.findViewById(R.id.llyt_sendMessage).performClick();
        assertEquals("1113900000103", assertStarted(Chat.class).getStringExtra("account"));
        row.findViewById(R.id.ly_driver).performClick();
        assertEquals("103", assertStarted(DriverDetailActivity.class).getStringExtra("truckpadroneId"));

        // Unfollowing succeeds when the success toast shows.
        row.findViewById(R.id.btn_cancal_attention).performClick();
        waitFor("the driver unfollowed", () -> "取消成功".equals(lastToast()));
        // Reloads so the unfollowed driver drops out of the list.
        pullDown(at, list);
        waitFor("the list reloaded", () -> count(at, list) > 0);
        // Keeps idling the main looper for half a second of wall time so that a late second reload
        // would have appended its rows before the count is checked.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
        }
        // One followed driver remains after the unfollow.
        assertEquals("each followed driver once", 1, count(at, list));
        assertEquals(-1, indexOf(at, list, d -> "103".equals(((Attention) d).getTruckpadroneId())));
        // A fresh screen confirms the unfollow was saved by the server, not only removed from the
        // list.
        AttentionActivity again = start(AttentionActivity.class, at.getIntent());
        waitFor("the list again", () -> count(again, list) > 0);
        assertEquals(-1, indexOf(again, list, d -> "103".equals(((Attention) d).getTruckpadroneId())));
    }

    // ------------------------------------------------------------------ chat
    @Test
    public void chatWithAFollowedDriver() {
        AttentionActivity at = tab(loginToMain(), 1, AttentionActivity.class);
        int list = R.id.attentionListView;
        waitFor("the followed drivers", () -> indexOf(at, list, d -> "101".equals(((Attention) d).getTruckpadroneId())) >= 0);
        int i = indexOf(at, list, d -> "101".equals(((Attention) d).getTruckpadroneId()));
        row(at, list, i).findViewById(R.id.llyt_sendMessage).performClick();
        Chat chat = next(Chat.class);
        assertEquals("张伟", text(chat, R.id.tv_title));
        // Sending an empty message is refused with a toast.
        tap(chat, R.id.btn_send);
        assertEquals("请输入消息内容", lastToast());
        type(chat, R.id.et_message, "明天早上八点装车");
        tap(chat, R.id.btn_send);
        ListView messages = chat.findViewById(R.id.messageListView);
        waitFor("the message listed", () -> messages.getAdapter().getCount() > 0);
        // Binds the last message with no recycled view so its sent-text view is filled from data.
        View last = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        assertEquals("明天早上八点装车", text(last, R.id.tv_send));
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_send).getVisibility());
        // The input field is cleared after a send.
        assertEquals("", text(chat, R.id.et_message));
        type(chat, R.id.et_message, "请带好篷布");
        tap(chat, R.id.btn_send);
        waitFor("the second message listed", () -> rows(messages).contains("请带好篷布"));
        shot(chat, "chat");
        // Reopens the chat with the same intent and reads its messages, which must keep both texts
        // in send order.
        String kept = rows(start(Chat.class, chat.getIntent()).findViewById(R.id.messageListView));
        assertTrue("reopened: " + kept, kept.contains("明天早上八点装车") && kept.indexOf("请带好篷布") > kept.indexOf("明天早上八点装车"));
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private static ListView listView(Activity a, int id) {
        // The id names the pull-to-refresh wrapper; getRefreshableView returns the ListView inside
        // it, which holds the adapter and the header views.
        return ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
    }

    /** The data rows of a pull-to-refresh list (its adapter without the loading header), or null before any. */
    private static ListAdapter rows(Activity a, int id) {
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist,
        // so this unwraps it to the data adapter. Positions then start at the first data row.
        ListAdapter ad = listView(a, id).getAdapter();
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    private static int count(Activity a, int id) {
        // Treats a list with no adapter yet as empty, so waits can poll before the first load.
        return rows(a, id) == null ? 0 : rows(a, id).getCount();
    }

    private static View row(Activity a, int id, int i) {
        // Binds a fresh view with no recycled view, so it works for rows scrolled off screen and
        // shows the data as bound now.
        return rows(a, id).getView(i, null, listView(a, id));
    }

    private static int indexOf(Activity a, int id, Predicate<Object> p) {
        // Scans in list order and returns the first match, or -1 when no item matches.
        for (int i = 0; i < count(a, id); i++) {
            if (p.test(rows(a, id).getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(Activity a, int id, int i) {
        ListView lv = listView(a, id);
        // ListView positions count the header views, so the header count is added to the data
        // index; the item id passed is the data index itself. Idling afterwards lets the click's
        // started activity be recorded before it is asserted.
        lv.performItemClick(row(a, id, i), i + lv.getHeaderViewsCount(), i);
        ShadowLooper.idleMainLooper();
    }

    /** Finds the order in the orders list (loading more pages as needed) and taps it. */
    private static void tapOrder(GoodOrderActivity orders, String manifestId) {
        // Waits for the first page before searching, otherwise the loop would pull up on an empty
        // list.
        int list = R.id.goodsOrderListView;
        waitFor("the orders", () -> count(orders, list) > 0);
        int i;
        // Each pass loads one more page and waits until the count grows, so the loop ends once the
        // id is found or only through that wait when it is on no page.
        while ((i = indexOf(orders, list, o -> manifestId.equals(((GoodsOrder) o).getManifestId()))) < 0) {
            int before = count(orders, list);
            pullUp(orders, list);
            waitFor("more orders", () -> count(orders, list) > before);
        }
        clickRow(orders, list, i);
    }

    private static OrderProcessingActivity openOrder(GoodOrderActivity orders, String manifestId) {
        tapOrder(orders, manifestId);
        // The clicked order must be one that opens the processing screen, by the status rule of
        // the orders list.
        return next(OrderProcessingActivity.class);
    }

    private static WaybillActivity openWaybills(GoodOrderActivity orders, String manifestId) {
        tapOrder(orders, manifestId);
        // The clicked order must be one that opens the waybill list.
        return next(WaybillActivity.class);
    }

    private static TransportDetailActivity openWaybill(WaybillActivity wb, String waybillId) {
        int list = R.id.waybillListView;
        // Waits for the waybill to load, then searches again for its index to click.
        waitFor("waybill " + waybillId, () -> indexOf(wb, list, w -> waybillId.equals(((Waybill) w).getWaybillId())) >= 0);
        clickRow(wb, list, indexOf(wb, list, w -> waybillId.equals(((Waybill) w).getWaybillId())));
        return next(TransportDetailActivity.class);
    }

    /** The shown row of a driver's offer on the order processing screen, or null. */
    private static View offer(OrderProcessingActivity p, String name) {
        // Reads the list's on-screen children rather than binding fresh views, so the checkbox
        // state is the one the user sees; a row not laid out yields null.
        ListView lv = p.findViewById(R.id.driverListView);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(text(lv.getChildAt(i), R.id.tv_name))) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps an offer's 选择 and answers whether it is chosen now. */
    private static boolean choose(OrderProcessingActivity p, String name) {
        // The row is looked up again after the click, because the click may rebuild the list's
        // child views.
        offer(p, name).findViewById(R.id.llyt_choose).performClick();
        return ((CheckBox) offer(p, name).findViewById(R.id.cbox_choose)).isChecked();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialer opened, once the verification check has answered. */
    private static Intent dialled() {
        // Peeks first so the wait does not consume the intent, then takes it for the action check.
        waitFor("the dialer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent;
    }

    /** How many stars (whole and part) the driver's detail screen shows. */
    private static int driverStars(String truckpadroneId, String name) {
        // Starts the driver detail directly with the id, then waits for the name so the star row
        // is filled before its children are counted.
        DriverDetailActivity d = start(DriverDetailActivity.class, new Intent().putExtra("truckpadroneId", truckpadroneId));
        waitFor("the driver", () -> name.equals(text(d, R.id.tv_name)));
        return ((LinearLayout) d.findViewById(R.id.llyt_stars)).getChildCount();
    }

    private static void assertIcon(ImageView icon, int drawable) {
        // Compares pixels with Bitmap.sameAs, and reads the background, which is where these rows
        // put their state icon.
        Bitmap want = ((BitmapDrawable) icon.getResources().getDrawable(drawable, null)).getBitmap();
        assertTrue(((BitmapDrawable) icon.getBackground()).getBitmap().sameAs(want));
    }

    private static String text(View v, int id) {
        // Assumes the view exists and is a TextView; a wrong id fails on the cast or as a null.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        // Index 0 of the 3 by 3 matrix values is the X scale.
        image.getImageMatrix().getValues(values);
        return values[0];
    }
}
