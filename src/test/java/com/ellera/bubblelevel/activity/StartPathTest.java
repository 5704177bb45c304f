/*
 * Walks the start-up chain once with the phone permission granted: MissionActivity's start button,
 * the splash, the VIP offer, and then the main screen. Each step takes the intent the previous
 * activity started and builds the next activity from it. The test therefore fails at the first
 * link that starts the wrong class.
 */
package com.ellera.bubblelevel.activity;

import static com.ellera.bubblelevel.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.ellera.bubblelevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void grantedPhonePermissionLeadsThroughSplashAndVipToTheLevel() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the phone permission is granted here, and that is enough for start to open the
        // splash.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Mission is built from the package's launch intent, the same one the launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, launch).setup().get();

        mission.findViewById(R.id.btStartRequirePermission).performClick();
        Intent toSplash = shadowOf(mission).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        idle();
        Intent toVip = shadowOf(splash).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), toVip.getComponent().getClassName());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class, toVip).setup().get();
        // Two seconds pass before back so that the VIP screen's delay has run and back is acted
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        vip.onBackPressed();
        Intent toMain = shadowOf(vip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        LinearLayout bubbleContainer = main.findViewById(R.id.lnBubbleContainer);
        // The level view being the container's first child shows that the main screen built its
        // level.
        assertTrue(bubbleContainer.getChildAt(0) instanceof MainActivity.LevelView);
    }
}
