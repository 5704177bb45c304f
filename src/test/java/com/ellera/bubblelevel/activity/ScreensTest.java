/*
 * Covers the app's secondary screens and the broadcast that opens one of them, building each
 * activity with Robolectric and checking what it starts, shows or stores. Host.reset() runs before
 * every test. Most checks follow one pattern: act, call idle(), then take the next started intent
 * from a shadow and compare its component or data. PreferenceStore carries values between screens,
 * so something written by one activity, such as the rating, the flag or the more-games address, is
 * read back through it or through a newly started MainActivity.
 */
package com.ellera.bubblelevel.activity;

import static com.ellera.bubblelevel.Host.idle;
import static com.ellera.bubblelevel.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.Host;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Expected data of the intent opened after a five-star rating.
     */
    private static final String STORE_PAGE = "market://details?id=com.ellera.bubblelevel";
    private Application app;

    @Before
    public void setUp() {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Compares by class name because a started intent names its target by component, not by
     * instance.
     */
    private static void assertStarted(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /**
     * Feeds a drawer menu item straight to the selection handler and runs idle(). It then returns
     * the activity that selection started, or null when nothing was started.
     */
    private static Intent pick(MainActivity main, int navItem) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(navItem));
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void splashStartsUnityAndLoadsTheAppOpenAdUnlessTheFlagIsSet() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Unity is initialized whether or not the flag is set; only the app-open ad and the next
        // screen depend on the flag.
        assertTrue(UnityAds.isInitialized());
        assertNotNull(SplashActivity.appOpenAd);
        assertStarted(VipActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Second pass with the flag set: the splash makes no ad requests and goes to MainActivity
        // instead of VipActivity.
        Host.reset();
        PreferenceStore.setFlagSet(app, true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertTrue(UnityAds.isInitialized());
        assertTrue(MobileAds.requests.isEmpty());
        assertStarted(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anEndedCallOpensTheDailyAlert() {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing state alone starts nothing. Only the later idle state, sent after ringing,
        // opens DailyActivity.
        app.sendBroadcast(ringing);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(ringing).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        Intent daily = shadowOf(app).getNextStartedActivity();
        assertStarted(DailyActivity.class, daily);
        // The activity is started from the application context, outside any task, so the intent
        // must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((daily.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dailyAlertShowsItsTextAndBannerAndLetsGoAfterThreeAndAHalfSeconds() {
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        idle();
        TextView title = daily.findViewById(R.id.tvTitleNotiAds);
        assertEquals(app.getString(R.string.notify_3), title.getText().toString());
        LinearLayout banner = daily.findViewById(R.id.lnNative1);
        assertTrue(banner.getChildAt(0) instanceof UnifiedNativeAdView);
        // Not now stays invisible, and back does nothing, until the delay has passed.
        assertEquals(View.INVISIBLE, daily.findViewById(R.id.tvNotnowNotiAds).getVisibility());
        daily.onBackPressed();
        assertFalse(daily.isFinishing());

        // Advancing the main looper clock by 3500 ms runs the delayed reveal, after which Not now
        // finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        daily.findViewById(R.id.tvNotnowNotiAds).performClick();
        assertTrue(daily.isFinishing());

        // An "id" extra replaces the default title text shown when no extra is given.
        Intent withText = new Intent(app, DailyActivity.class).putExtra("id", "Time for a level check");
        daily = Robolectric.buildActivity(DailyActivity.class, withText).setup().get();
        assertEquals("Time for a level check", ((TextView) daily.findViewById(R.id.tvTitleNotiAds)).getText().toString());
        daily.findViewById(R.id.tvStartNotiAds).performClick();
        assertStarted(MainActivity.class, shadowOf(daily).getNextStartedActivity());
        assertTrue(daily.isFinishing());
    }

    /**
     * Builds a rating screen, sets the stars on its RatingBar and presses Rate. Every rating path
     * tested here expects the screen to finish.
     */
    private RateActivity rate(Intent intent, float stars) {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
        rate.findViewById(R.id.btRate).performClick();
        assertTrue(rate.isFinishing());
        return rate;
    }

    @Test
    public void ratingStoresTheStarsAndFourOrFiveOpenTheStorePage() {
        RateActivity rate = rate(new Intent(app, RateActivity.class), 5);
        // Five stars are stored as 5, open the store page, and hide the rate icon on a newly
        // started MainActivity.
        assertEquals(5, PreferenceStore.getRating(app));
        assertEquals(STORE_PAGE, shadowOf(rate).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, startMain().findViewById(R.id.imgRate).getVisibility());

        // Two stars are stored too, but they open nothing and leave the rate icon visible.
        rate = rate(new Intent(app, RateActivity.class), 2);
        assertEquals(2, PreferenceStore.getRating(app));
        assertNull(shadowOf(rate).getNextStartedActivity());
        assertEquals(View.VISIBLE, startMain().findViewById(R.id.imgRate).getVisibility());
    }

    @Test
    public void rateOpenedOnExitClosesMainWhenItEnds() {
        MainActivity main = startMain();
        // Later only finishes the rate screen; the MainActivity started before it keeps running.
        RateActivity later = Robolectric.buildActivity(RateActivity.class).setup().get();
        later.findViewById(R.id.btLater).performClick();
        idle();
        assertTrue(later.isFinishing());
        assertFalse(main.isFinishing());

        // With isExit true, finishing a rating also ends MainActivity once idle() has run.
        rate(new Intent(app, RateActivity.class).putExtra("isExit", true), 3);
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsShowsTheAddressFromRemoteConfigOrSaysThereIsNone() {
        MainActivity main = startMain();
        main.findViewById(R.id.lnDiscoveryMain).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        // The intent started from the main screen is reused to build MoreActivity, so the screen
        // sees exactly what main sent.
        MoreActivity shown = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        WebView page = shown.findViewById(R.id.webView);
        // With no stored address, the web view loads this games category page.
        assertEquals("https://play.google.com/store/apps/category/GAME", shadowOf(page).getLastLoadedUrl());

        // Storing the string "false" as the address makes the screen toast the missing message and
        // finish.
        PreferenceStore.setMoreGameUrl(app, "false");
        MoreActivity none = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        assertEquals(app.getString(R.string.more_apps_missing), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void feedbackOpensAMailAppAndShareAChooserWithTheStoreLink() {
        MainActivity main = startMain();
        Intent mail = pick(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The mail intent carries only the mailto: scheme with a subject, leaving the recipient to
        // the mail app.
        assertEquals("Bubble Level", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent chooser = pick(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps its SEND intent in a chooser, so the inner intent is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ellera.bubblelevel",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyShowsTheBundledPageAndBackShowsALoadedInterstitial() {
        Intent policy = pick(startMain(), R.id.nav_policy);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy).setup().get();
        WebView page = privacy.findViewById(R.id.webView);
        // The policy page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());

        // With an interstitial loaded, back both finishes the screen and uses up the ad, so it is
        // no longer loaded.
        Host.loadInterstitial();
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        assertFalse(MainActivity.interstitialAd.isLoaded());
    }
}
