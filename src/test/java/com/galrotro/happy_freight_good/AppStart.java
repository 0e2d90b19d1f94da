package com.galrotro.happy_freight_good;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: `mvn -B test -Dtest=AppStart` (left out of the normal test run).
 * Starts the server stand-in, launches the launcher activity through the manifest, lets the advert
 * hand over to the login screen, and saves a PNG of each screen under target/screens/.
 */
public class AppStart extends AppTest {
    @Test
    public void start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity advert = launch(main);
        show(advert, "1-launch");
        // the advert's request and image answer from background threads; the hand-over waits 3 s
        waitFor("the advert image", () -> ((ImageView) advert.findViewById(R.id.img_advert)).getDrawable() instanceof BitmapDrawable);
        show(advert, "2-advert");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity next = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        show(next, "3-after-advert");
    }

    private static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity a, String step) {
        System.out.println("START " + step + ": " + a.getClass().getSimpleName() + " -> " + shot(a, "start-" + step));
    }
}
