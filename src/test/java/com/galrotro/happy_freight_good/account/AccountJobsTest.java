/*
 * Drives the app's account screens end to end under Robolectric, against a FreightServer that the
 * tests reach over HTTP at Constant.POST_URL. Each test starts an activity and types and taps
 * through the helpers inherited from AppTest. It then checks the next started activity, the last
 * toast, the kept preferences read by pref, and the chat login state. The private helpers act for
 * the device and the outside world: launcher resolves the launcher activity, pick answers camera
 * and gallery requests, push delivers push broadcasts, and ask and server query or read the server
 * directly. Tests that swap a Constant URL put it back in a finally block, so later tests reach
 * the server again.
 */
package com.galrotro.happy_freight_good.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.galrotro.happy_freight_good.AppTest;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.OrderProcessingActivity;
import com.galrotro.happy_freight_good.activity_home.MyActivity;
import com.galrotro.happy_freight_good.activity_main.HomeActivity;
import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_my.*;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import freightserver.FreightServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (launch, log in, register, find password, My, My info, wallet and coupons, settings, push messages),
 * each from its start in the host through the app's screens.
 */
public class AccountJobsTest extends AppTest {
    /** Loopback address with no listener: a dead server. */
    private static final String DEAD = Constant.HOST + ":9/freightAPI/server/services";

    /**
     * The advert must stay for 3 s. After 2900 ms nothing has started, and the next 100 ms opens
     * the login screen. With no server, the launcher skips the wait and goes to login at once with
     * the network error toast.
     */
    @Test
    public void launchShowsAdvertThenLogin() throws Exception {
        Activity advert = launcher();
        ImageView img = advert.findViewById(R.id.img_advert);
        waitFor("the advert image", () -> img.getDrawable() instanceof BitmapDrawable);
        assertEquals(360, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth()); // advert.png
        shot(advert, "account-1-advert");
        // 2900 + 100 = 3000 ms: the two idles bracket the 3 s delay, so login must start within
        // the last 100 ms and not before.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull("login opened before 3 s", app().getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertStarted(LoginActivity.class);
        assertTrue(advert.isFinishing());

        String url = Constant.POST_URL;
        // Port 9 has no listener, so every request fails at once. The finally block restores the
        // real URL so the rest of the run reaches the server.
        Constant.POST_URL = DEAD;
        try {
            Activity offline = launcher();
            waitFor("login at once without a server", offline::isFinishing);
            assertStarted(LoginActivity.class);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network), lastToast());
        } finally {
            Constant.POST_URL = url;
        }
    }

    /**
     * Logging in keeps userId, isLogin and token in preferences and logs into chat as "10"
     * followed by the phone. A later LoginActivity start sees the kept session and finishes
     * straight into MainActivity.
     */
    @Test
    public void loginKeepsSessionAndChat() {
        // Logging out of chat first means the isLoggedIn wait below can only be satisfied by this
        // login, not by an earlier test's.
        EMChatManager.getInstance().logout();
        LoginActivity login = start(LoginActivity.class, new Intent());
        shot(login, "account-2-login");
        tap(login, R.id.tv_register);
        assertStarted(RegisteredActivity.class);
        tap(login, R.id.tv_forget_password);
        assertStarted(FindPassWordActivity.class);

        loginToMain();
        waitFor("chat login", () -> EMChat.getInstance().isLoggedIn());
        assertEquals("10" + PHONE, EMChatManager.getInstance().getCurrentUser());
        assertEquals("1", pref("userId"));
        assertEquals("true", pref("isLogin"));
        assertFalse(pref("token").isEmpty());

        // a second start with the kept session goes straight on, and into chat again
        EMChatManager.getInstance().logout();
        // Chat was logged out just above, so the second wait shows that the kept-session path logs
        // into chat on its own.
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertTrue(again.isFinishing());
        next(MainActivity.class);
        waitFor("chat login from the kept session", () -> EMChat.getInstance().isLoggedIn());
        assertEquals("10" + PHONE, EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void registerThenCompleteInformation() {
        // A phone of its own, distinct from the seeded PHONE and from the number findPassword
        // registers.
        String phone = "13700000301";
        EMChatManager.getInstance().logout();
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login, R.id.tv_register);
        RegisteredActivity reg = next(RegisteredActivity.class);
        type(reg, R.id.et_phoneNum, phone);
        tap(reg, R.id.btn_getVCode);
        waitFor("the SMS code", () -> "发送成功".equals(lastToast()));
        // FreightServer.smsCode gives the code the server issued for this phone, so the test can
        // type it without an SMS.
        type(reg, R.id.et_vcode, FreightServer.smsCode(phone));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_sure_password, "abc123");
        ((CheckBox) reg.findViewById(R.id.cb_box)).setChecked(true);
        shot(reg, "account-3-register");
        tap(reg, R.id.btn_register);
        waitFor("register", reg::isFinishing);
        PerfectInformationActivity info = next(PerfectInformationActivity.class);
        // Registering logs in by itself. The wait ends once a token and a userId other than the
        // seeded user's "1" are both kept.
        waitFor("the auto-login", () -> !pref("token").isEmpty() && !pref("userId").isEmpty() && !"1".equals(pref("userId")));

        type(info, R.id.et_name, "鸿运物流有限公司");
        type(info, R.id.et_RCode, PHONE);
        type(info, R.id.et_id, "11010519491231002X");
        tap(info, R.id.iv_camera);
        // pick answers the camera request and waits for the upload's progress dialog to close, so
        // the ID photo is set before the check below.
        pick(info, true);
        assertTrue(((ImageView) info.findViewById(R.id.iv_idphoto)).getDrawable() instanceof BitmapDrawable);
        shot(info, "account-3-perfect-information");
        tap(info, R.id.btn_commit);
        waitFor("the information sent", () -> "信息提交成功".equals(lastToast()));
        assertTrue(info.isFinishing());
        MainActivity main = next(MainActivity.class);
        assertEquals("true", pref("isLogin"));
        assertTrue("the login screen stays under the main screen", login.isFinishing());
        // The new user's chat name is "10" followed by the new phone, the same form as the seeded
        // user's.
        waitFor("chat login after registration", () -> ("10" + phone).equals(EMChatManager.getInstance().getCurrentUser()));

        // the new user's My screen shows what was completed, not yet verified
        MyActivity my = openMy(main);
        waitFor("the new profile", () -> "鸿运物流有限公司".equals(text(my, R.id.tv_name)));
        assertEquals("未认证", text(my, R.id.tv_auth));
    }

    /**
     * The account is made through ask rather than the screens, so the test starts from an existing
     * user whose password is old123. The login screen stays open under the find screen and is
     * reused once that screen finishes.
     */
    @Test
    public void findPassword() {
        String phone = "13700000401";
        // These are the same two calls the register screen makes, in the same order: send the
        // code, then register with it.
        ask("sendValidateCode", "{\"mobile\":\"" + phone + "\",\"accountType\":\"10\"}");
        ask("register", "{\"mobile\":\"" + phone + "\",\"password\":\"old123\",\"passwordAgin\":\"old123\",\"validateCode\":\""
                + FreightServer.smsCode(phone) + "\",\"userKind\":\"10\"}");

        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login, R.id.tv_forget_password);
        FindPassWordActivity find = next(FindPassWordActivity.class);
        type(find, R.id.et_phoneNum, phone);
        tap(find, R.id.btn_getVCode);
        waitFor("the SMS code", () -> "发送成功".equals(lastToast()));
        type(find, R.id.et_vcode, FreightServer.smsCode(phone));
        type(find, R.id.et_password, "new456");
        shot(find, "account-4-find-password");
        tap(find, R.id.btn_commit);
        waitFor("the new password", find::isFinishing);
        assertEquals("找回密码成功", lastToast());

        // the old password is refused, the new one logs in
        type(login, R.id.et_phoneNum, phone);
        type(login, R.id.et_password, "old123");
        tap(login, R.id.btn_login);
        waitFor("the refusal", () -> "密码错误".equals(lastToast()));
        type(login, R.id.et_password, "new456");
        tap(login, R.id.btn_login);
        waitFor("login with the new password", login::isFinishing);
        assertStarted(MainActivity.class);
    }

    /**
     * Logs in as the seeded shipper and checks the My screen's profile, counts and rating. It then
     * checks that each row starts its screen, or a dial intent for the two service rows.
     */
    @Test
    public void myScreen() {
        MyActivity my = openMy(loginToMain());
        // the seed's shipper has four finished waybills, three of them not rated yet
        waitFor("the profile", () -> "王明".equals(text(my, R.id.tv_name)) && "3单待评价".equals(text(my, R.id.tv_evaluationNum)));
        shot(my, "account-22-my");
        assertEquals("已认证", text(my, R.id.tv_auth));
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_auth).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.tv_evaluationNum).getVisibility());
        assertEquals("4单", text(my, R.id.tv_deal));
        assertEquals(5, ((LinearLayout) my.findViewById(R.id.llyt_stars)).getChildCount()); // 4.6: four stars and a part

        tap(my, R.id.rlyt_historyWaybill);
        assertStarted(HistoryActivity.class);
        tap(my, R.id.rlyt_commonAddress);
        assertStarted(CommonAddressActivity.class);
        tap(my, R.id.rlyt_myWallet);
        // The wallet receives the score as the "accountScore" extra, the same 320 that the wallet
        // screen shows as "320分".
        assertEquals("320", assertStarted(MyWalletActivity.class).getStringExtra("accountScore"));
        tap(my, R.id.rlyt_setting);
        assertStarted(SettingActivity.class);
        // Both service rows dial the same number through ACTION_DIAL, so no call is placed.
        for (int row : new int[]{R.id.rlyt_oil, R.id.rlyt_insurance}) {
            tap(my, row);
            Intent dial = app().getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:400-000-0000", dial.getDataString());
        }
    }

    /**
     * Saving with no edits is refused with a toast. For a verified account, changing the licence
     * picture asks for confirmation first. After the save, the kept auth drops to "0" and My shows
     * the account as unverified.
     */
    @Test
    public void myInfo() throws Exception {
        MainActivity main = loginToMain();
        MyActivity my = openMy(main);
        tap(my, R.id.iv_head);
        MyInfoActivity info = next(MyInfoActivity.class);
        // The token is read now so that ask can query the server directly after the screen has
        // saved.
        String token = pref("token");
        waitFor("the profile", () -> PHONE.equals(text(info, R.id.et_phoneNum)));
        assertEquals("王明", text(info, R.id.et_name));
        assertEquals("顺达商贸有限公司", text(info, R.id.et_company));
        assertEquals("110105199003071239", text(info, R.id.et_id));
        assertEquals("已认证", text(info, R.id.tv_auth));
        tap(info, R.id.tv_custom);
        assertEquals("个人信息未做更改，请修改后再保存", lastToast());

        tap(info, R.id.iv_head);
        pick(info, true);
        tap(info, R.id.iv_idOrBusinessLicense); // verified: a warning first
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交新图片需要重新审核，请谨慎提交", shadowOf(warn).getMessage().toString());
        // Confirming the warning opens the picture dialog, which pick(info, false) then answers
        // from the gallery.
        warn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pick(info, false);
        type(info, R.id.et_company, "顺达国际物流");
        shot(info, "account-23-my-info");
        tap(info, R.id.tv_custom);
        waitFor("the save", () -> "保存成功".equals(lastToast()));
        assertEquals("0", pref("auth"));

        // The profile is read straight from the server, not from the screen. Image names that
        // differ from the seed's show that both uploads were stored.
        JSONObject saved = ask("searchUserCenterInfo", "{\"token\":\"" + token + "\",\"userId\":\"1\"}");
        assertEquals("顺达国际物流", saved.getString("nickName"));
        assertNotEquals("user1.png", saved.getString("image"));
        assertNotEquals("card1.png", saved.getString("cardImage"));
        // Reopening MyInfoActivity shows that the screen loads the saved company from the server.
        MyInfoActivity reopened = start(MyInfoActivity.class, new Intent());
        waitFor("the saved profile", () -> "顺达国际物流".equals(text(reopened, R.id.et_company)));
        MyActivity again = openMy(main);
        waitFor("the profile again", () -> "王明".equals(text(again, R.id.tv_name)));
        assertEquals("a new licence picture is reviewed again", "未认证", text(again, R.id.tv_auth));
    }

    @Test
    public void walletAndCoupons() {
        MyActivity my = openMy(loginToMain());
        waitFor("the profile", () -> "王明".equals(text(my, R.id.tv_name)));
        tap(my, R.id.rlyt_myWallet);
        MyWalletActivity wallet = next(MyWalletActivity.class);
        assertEquals("320分", text(wallet, R.id.tv_integral));
        shot(wallet, "account-26-wallet");
        tap(wallet, R.id.rlyt_coupons);
        CouponsActivity coupons = next(CouponsActivity.class);
        ListView list = coupons.findViewById(R.id.couponListView);
        // Two bound children mean both coupons have arrived from the server. The empty-list prompt
        // must then be gone.
        waitFor("the coupons", () -> list.getChildCount() == 2);
        shot(coupons, "account-26-coupons");
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_prompt).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("新用户运费券", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("50元", ((TextView) first.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("有效期至2027-03-31", ((TextView) first.findViewById(R.id.tv_endDate)).getText().toString());
        assertEquals("满1000减100", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void settings() {
        // The one-slot array lets openMy hand back the HomeActivity, whose finishing is checked at
        // logout.
        HomeActivity[] home = new HomeActivity[1];
        MyActivity my = openMy(loginToMain(), home);
        waitFor("chat login", () -> EMChat.getInstance().isLoggedIn());
        tap(my, R.id.rlyt_setting);
        SettingActivity set = next(SettingActivity.class);
        assertEquals("V1.0.0", text(set, R.id.tv_version));
        shot(set, "account-27-settings");

        tap(set, R.id.rlyt_update); // the server's version file offers 1.0.1
        waitFor("the update offer", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The check shows a ProgressDialog first. The wait skips it and ends only when the
            // offer dialog is showing.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新V1.0.1版本", shadowOf(update).getMessage().toString());
        // Confirming the offer starts a VIEW intent on the APK's download URL, leaving the
        // download to the system.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Constant.HOST + ":8080/download/happy_freight_good.apk",
                download.getDataString());
        // versions are compared part by part: 0.10.1 is older than 1.0.0
        ((JSONObject) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FreightServer.class, "running"), "version"))
                .getJSONObject("android").put("version", "0.10.1");
        // With the server's offer lowered to 0.10.1, no dialog is expected. Instead the version
        // label gains the up-to-date note.
        tap(set, R.id.rlyt_update);
        waitFor("the check", () -> "V1.0.0(已是最新版本)".equals(text(set, R.id.tv_version)));
        String versionFile = Constant.CHECK_VERSION;
        // Port 1 refuses the connection. The check must still close its progress dialog and show
        // the network error toast, and the finally block restores the version URL.
        Constant.CHECK_VERSION = "http://127.0.0.1:1/";
        try {
            tap(set, R.id.rlyt_update);
            Dialog checking = ShadowDialog.getLatestDialog();
            waitFor("no answer shown", () -> set.getString(R.string.error_network).equals(lastToast()));
            assertFalse(checking.isShowing());
        } finally {
            Constant.CHECK_VERSION = versionFile;
        }

        tap(set, R.id.rlyt_feedback);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        // An empty submit is refused with a toast before any request is made.
        tap(feedback, R.id.btn_submit);
        assertEquals("请输入反馈意见", lastToast());
        // The embedded quotes check that the text reaches the server intact inside the JSON body.
        // server("feedback") reads back the last entry.
        type(feedback, R.id.et_content, "希望增加夜间\"配送\"");
        tap(feedback, R.id.btn_submit);
        waitFor("the feedback sent", () -> "提交成功".equals(lastToast()));
        JSONArray sent = server("feedback");
        assertEquals("希望增加夜间\"配送\"", sent.getJSONObject(sent.size() - 1).getString("content"));

        tap(set, R.id.rlyt_use_guide);
        UseGuideActivity guide = next(UseGuideActivity.class);
        assertEquals("使用指南", text(guide, R.id.tv_title));
        assertTrue(text(guide, R.id.tv_content1).startsWith("1. 注册与登录"));

        tap(set, R.id.rlyt_about);
        AboutActivity about = next(AboutActivity.class);
        assertEquals("快乐货运V1.0.0", text(about, R.id.tv_nameAndVersion));
        tap(about, R.id.rlyt_user_protocol);
        UserProtocolActivity protocol = next(UserProtocolActivity.class);
        assertTrue(text(protocol, R.id.tv_protocol).startsWith("软件许可及服务协议"));
        shot(protocol, "account-27-protocol");
        tap(about, R.id.rlyt_customer_hotline);
        Intent dial = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // Confirming logout clears isLogin and logs out of chat. It also finishes the settings, My
        // and home screens, leaving only the login screen started.
        tap(set, R.id.btn_loginOut);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出此账号吗?", shadowOf(sure).getMessage().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("false", pref("isLogin"));
        assertFalse(EMChat.getInstance().isLoggedIn());
        assertTrue(set.isFinishing() && my.isFinishing() && home[0].isFinishing());
        assertStarted(LoginActivity.class);
    }

    /**
     * Checks the push token's round trip to the server. It then feeds notices: a shown
     * "checkstatus" notice sets the kept auth, and clicked notices open the order or rating screen
     * for the id they carry.
     */
    @Test
    public void pushMessages() {
        loginToMain();
        // Once push registration has finished, pushToken holds 32 lowercase hex characters.
        waitFor("the push token", () -> pref("pushToken").matches("[0-9a-f]{32}"));
        // Clearing isLogin makes the next loginToMain go through the login screen again, which
        // sends the kept push token to the server.
        SPFUtil.putValue(RuntimeEnvironment.getApplication(), SPFUtil.HappyFreightGood, "isLogin", "false");
        loginToMain(); // the next login sends the registration's token
        assertEquals(pref("pushToken"), server("users").stream().map(JSONObject.class::cast)
                .filter(u -> PHONE.equals(u.getString("mobile"))).findFirst().get().getString("pushToken"));
        // A shown "checkstatus" notice copies its id into auth, here -1 and then 1. A notice with
        // no custom content leaves the value as it was.
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"tag\":\"checkstatus\",\"id\":\"-1\"}", 0L);
        assertEquals("-1", pref("auth"));
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"tag\":\"checkstatus\",\"id\":\"1\"}", 0L);
        assertEquals("1", pref("auth"));
        push(XGPushBaseReceiver.TYPE_SHOWED, null, 0L); // a notice without custom key-values
        assertEquals("1", pref("auth"));

        // Clearing the queued starts means the null check below shows that this click, and nothing
        // earlier, started no screen.
        app().clearNextStartedActivities();
        // With action type 2 a clicked notice opens nothing. With 0, the "selectTruck" tag opens
        // the order by its id and "evaluation" opens rating for the waybill id.
        push(XGPushBaseReceiver.TYPE_CLICKED, "{\"tag\":\"selectTruck\",\"id\":\"1002\"}", 2L);
        assertNull("a cleared notice opens nothing", app().getNextStartedActivity());
        push(XGPushBaseReceiver.TYPE_CLICKED, "{\"tag\":\"selectTruck\",\"id\":\"1002\"}", 0L);
        OrderProcessingActivity order = next(OrderProcessingActivity.class);
        waitFor("the order", () -> "1002".equals(text(order, R.id.tv_orderId)));
        shot(order, "account-28-push-order");
        push(XGPushBaseReceiver.TYPE_CLICKED, "{\"tag\":\"evaluation\",\"id\":\"5004\"}", 0L);
        EvaluationActivity rate = next(EvaluationActivity.class);
        assertEquals("5004", text(rate, R.id.tv_waybillId));
    }

    // ------------------------------------------------------------------ helpers

    private static org.robolectric.shadows.ShadowApplication app() {
        // ShadowApplication records started activities, which the tests read one at a time with
        // getNextStartedActivity.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the app's HappyFreightGood preferences. A missing key gives "", so callers can test
     * isEmpty or compare strings without null checks.
     */
    static String pref(String key) {
        return SPFUtil.getValue(RuntimeEnvironment.getApplication(), SPFUtil.HappyFreightGood, key, "");
    }

    /**
     * Finds the activity this package registers for MAIN/LAUNCHER and starts it with that same
     * intent, as the home screen would. get(0) fails if none is registered.
     */
    private static Activity launcher() throws Exception {
        Application a = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.getPackageName());
        ResolveInfo info = a.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main);
    }

    /**
     * Tab 0 of MainActivity is the HomeActivity, whose avatar opens My. The optional home argument
     * is an out slot: when one is passed, its first element receives the HomeActivity.
     */
    private static MyActivity openMy(MainActivity main, HomeActivity... home) {
        HomeActivity h = tab(main, 0, HomeActivity.class);
        if (home.length > 0) {
            home[0] = h;
        }
        tap(h, R.id.img_home_avatar);
        return next(MyActivity.class);
    }

    /** Chooses camera or gallery in the shown PictureDialog and hands a picture back as the system would. */
    private static void pick(Activity a, boolean camera) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(camera ? R.id.btn_picture_camera : R.id.btn_picture_gallery).performClick();
        // The button must start a capture or pick intent. Its action is checked before any result
        // is made for it.
        Intent request = app().getNextStartedActivity();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, request.getAction());
        // The bitmap is 320x240, filled with a different colour for camera and gallery, so the two
        // picked pictures never match.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(camera ? Color.rgb(40, 120, 200) : Color.rgb(200, 120, 40));
        Intent result = new Intent();
        // Camera results carry the bitmap in the "data" extra. Gallery results carry a file URI,
        // so the picture is first written as a JPEG into the activity's cache dir.
        if (camera) {
            result.putExtra("data", photo);
        } else {
            File file = new File(a.getCacheDir(), "gallery.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            result.setData(Uri.fromFile(file));
        }
        // The result goes back to the activity against the request it made. Idling then runs
        // onActivityResult, whose upload must show a ProgressDialog; its closing marks the
        // upload's end.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("no upload progress shown", progress instanceof ProgressDialog);
        waitFor("the picture upload", () -> !progress.isShowing());
    }

    /** Plays the push service: one notice broadcast to the app. */
    private static void push(String type, String custom, long actionType) {
        // The broadcast is addressed to this package with the feedback action. It carries the
        // type, a fixed title and content, the custom JSON (which may be null) and the action
        // type.
        Intent i = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        i.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        i.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知");
        i.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "快乐货运");
        i.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom);
        i.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType);
        // Idling runs the receiver before the caller checks preferences or started activities.
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    /** A list the server stand-in keeps, for what was sent that no screen shows. */
    private static JSONArray server(String list) {
        // Reads a list field by name, such as "feedback" or "users", from the object held in
        // FreightServer's static "running" field.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FreightServer.class, "running"), list);
    }

    /** Asks the server directly (test set-up, restoring and reading back what was saved); answers the reply object. */
    static JSONObject ask(String name, String fields) {
        try {
            // The body is one JSON object keyed by the call name, e.g. {"register":{...}}, and the
            // reply is read from the same key. A reply whose rsp_code is not "1" fails with the
            // reply in the message.
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.POST_URL).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"" + name + "\":" + fields + "}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(name);
                assertEquals(name + ": " + reply, "1", reply.getString("rsp_code"));
                return reply;
            }
        } catch (java.io.IOException e) {
            // IOException is wrapped unchecked, so tests and lambdas calling ask need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
