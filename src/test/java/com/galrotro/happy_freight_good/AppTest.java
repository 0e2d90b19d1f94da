package com.galrotro.happy_freight_good;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_my.LoginActivity;
import com.galrotro.happy_freight_good.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import freightserver.FreightServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared host for the job tests: the server stand-in, bounded waits, taps, typing and screen shots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        FreightServer.startOnce();
    }

    /**
     * Each test starts from the server's seed. The host's native graphics can crash the JVM when background
     * threads make the first image decode of a run at the same moment; one decode on the main thread first
     * avoids that.
     */
    @Before
    public void seedAndFirstDecode() {
        FreightServer.reset();
        BitmapFactory.decodeFile("stubs/server/images/advert.png");
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The seeded, verified shipper of the server stand-in. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    /** Logs the seeded shipper in through the login screen, as a user does, and opens the main screen. */
    public static MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phoneNum, PHONE);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        return next(MainActivity.class);
    }

    /** Switches the main screen to a tab, as a tap on its label does, and answers the tab's activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(MainActivity main, int index, Class<T> type) {
        main.getTabHost().setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return type.cast(main.getCurrentActivity());
    }

    /** The next activity the app started, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        assertTrue("started " + intent.getComponent() + ", not " + type.getSimpleName(),
                intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Takes the next started activity's intent (without starting it) and checks whom it starts. */
    public static Intent assertStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of all rows of a list, as its adapter shows them. */
    public static String rows(AbsListView list) {
        String s = "";
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            s += texts(list.getAdapter().getView(i, null, list)) + "\n";
        }
        return s;
    }

    public static int row(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** What a pull-to-refresh list does when the user pulls it up at its end. */
    public static void pullUp(Activity a, int id) {
        PullToRefreshBase<ListView> v = a.findViewById(id);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(v, "mOnRefreshListener2");
        l.onPullUpToRefresh(v);
        ShadowLooper.idleMainLooper();
    }

    /** What a pull-to-refresh list does when the user pulls it down. */
    public static void pullDown(Activity a, int id) {
        PullToRefreshBase<ListView> v = a.findViewById(id);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(v, "mOnRefreshListener2");
        l.onPullDownToRefresh(v);
    }

    /** A layout pass of a pull-to-refresh list, as a scroll makes, before any reply is handled. */
    public static void layOut(Activity a, int id) {
        PullToRefreshBase<ListView> v = a.findViewById(id);
        ReflectionHelpers.callInstanceMethod(ListView.class, v.getRefreshableView(), "layoutChildren");
    }

    /** A pull-up (its indicator shown) whose request finds no server; answers whether the indicator closed. */
    public static boolean pullUpWithoutServer(Activity a, int id) {
        String url = Constant.POST_URL;
        Constant.POST_URL = "http://127.0.0.1:1/";
        try {
            PullToRefreshBase<ListView> v = a.findViewById(id);
            v.setRefreshing(false);
            ShadowToast.reset();
            pullUp(a, id);
            waitFor("the failure", () -> a.getString(R.string.error_network).equals(lastToast()));
            long end = System.currentTimeMillis() + 2000;
            while (v.isRefreshing() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
            }
            return !v.isRefreshing();
        } finally {
            Constant.POST_URL = url;
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static File shot(Activity a, String name) {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
