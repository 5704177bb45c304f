/*
 * Tests the VIP offer screen in its two entry modes, from the menu and from the splash, and its
 * ways to unlock: gems, billing and restore. Host.reset() runs before every test, because the
 * assertions read static ad fields and stored preferences that other tests change. open() builds
 * the screen from a given intent and then runs idle(), so work posted during launch has run before
 * anything is checked.
 */
package com.ellera.bubblelevel.activity;

import static com.ellera.bubblelevel.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.Host;
import com.ellera.bubblelevel.utils.PreferenceStore;

import c.b.a.a.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    private Context app;

    @Before
    public void setUp() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Running idle() after setup lets posted launch work, such as filling the price label, finish
     * before the test looks at the views.
     */
    private VipActivity open(Intent intent) {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        idle();
        return vip;
    }

    private static void assertStarted(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fromTheMenuCloseShowsAfterTwoSecondsAndBackShowsALoadedInterstitial() {
        Host.loadInterstitial();
        // An "id" extra of true marks the menu entry: close starts invisible and back is ignored.
        VipActivity vip = open(new Intent(app, VipActivity.class).putExtra("id", true));
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.bt_close_free_trial).getVisibility());
        vip.onBackPressed();
        assertFalse(vip.isFinishing());

        // After two seconds close appears. Pressing it finishes the screen and shows the
        // interstitial loaded at the start, which leaves it no longer loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.bt_close_free_trial).getVisibility());
        vip.findViewById(R.id.bt_close_free_trial).performClick();
        assertTrue(vip.isFinishing());
        assertFalse(MainActivity.interstitialAd.isLoaded());
    }

    @Test
    public void fromTheSplashBackShowsLoadingOpensMainAndTheAppOpenAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Opening VIP with the intent the splash started takes the splash entry path.
        VipActivity vip = open(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        vip.onBackPressed();

        // From the splash, back shows a progress dialog, starts MainActivity and finishes. Once
        // the queue drains, the app-open ad field is null.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertStarted(MainActivity.class, shadowOf(vip).getNextStartedActivity());
        assertTrue(vip.isFinishing());
        idle();
        assertNull(SplashActivity.appOpenAd);
    }

    @Test
    public void gemsBuyVipFrom888() {
        // 887 is one short of 888, so the purchase is refused with a toast and the flag stays
        // unset.
        PreferenceStore.setTapCount(app, 887);
        VipActivity vip = open(new Intent(app, VipActivity.class));
        vip.findViewById(R.id.bt_start_free_trial_gems).performClick();
        assertEquals("you don't have enough gems!", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStore.isFlagSet(app));

        // At exactly 888 the purchase sets both the flag and the option, then goes to
        // MainActivity.
        PreferenceStore.setTapCount(app, 888);
        vip.findViewById(R.id.bt_start_free_trial_gems).performClick();
        assertTrue(PreferenceStore.isFlagSet(app));
        assertTrue(PreferenceStore.isOptionEnabled(app));
        assertStarted(MainActivity.class, shadowOf(vip).getNextStartedActivity());
    }

    @Test
    public void subscribingGoesToBillingAndRestoreOpensTheSubscriptionsPage() {
        // Only create() is run, without start or resume. In that state the purchase button toasts
        // "Unable to initiate purchase".
        VipActivity notReady = Robolectric.buildActivity(VipActivity.class).create().get();
        notReady.findViewById(R.id.bt_start_free_trial).performClick();
        assertEquals("Unable to initiate purchase", ShadowToast.getTextOfLatestToast());

        VipActivity vip = open(new Intent(app, VipActivity.class));
        vip.findViewById(R.id.bt_start_free_trial).performClick();
        idle();
        // After full setup with nothing paid, the purchase ends in a billing failure toast and the
        // flag stays unset.
        assertEquals("Unable to process billing", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStore.isFlagSet(app));

        // Restore opens the store's subscriptions page for the vip_monthly product and this
        // package.
        vip.findViewById(R.id.tvRestoreSub).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_monthly&package=com.ellera.bubblelevel",
                shadowOf(vip).getNextStartedActivity().getDataString());
    }

    @Test
    public void billingGivesThePriceAndAPaidSubscriptionSetsTheFlag() {
        // A price and a paid entry are seeded under vip_monthly before opening. The label then
        // reads the price with /Month appended, and the purchase sets the flag.
        c_2.pricesByTest.put("vip_monthly", "$2.99");
        c_2.paidByTest.add("vip_monthly");
        VipActivity vip = open(new Intent(app, VipActivity.class));
        assertEquals("$2.99/Month", ((TextView) vip.findViewById(R.id.tvPrice)).getText().toString());

        vip.findViewById(R.id.bt_start_free_trial).performClick();
        idle();
        assertTrue(PreferenceStore.isFlagSet(app));
        assertStarted(MainActivity.class, shadowOf(vip).getNextStartedActivity());
    }
}
