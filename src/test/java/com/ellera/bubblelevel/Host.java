package com.ellera.bubblelevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ellera.bubblelevel.activity.MainActivity;
import com.ellera.bubblelevel.activity.SplashActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import c.b.a.a.a.c_2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share about the host: putting the static state of the stand-ins and of the app
 * back (Robolectric keeps statics from one test to the next), running the main looper, starting
 * the main screen, watching its gift video, and a loaded interstitial for a screen to show.
 */
public final class Host {

    public static void reset() {
        MobileAds.noFill = false;
        MobileAds.requests.clear();
        UnityAds.initialized = false;
        c_2.paidByTest.clear();
        c_2.pricesByTest.clear();
        MainActivity.interstitialAd = null;
        MainActivity.publisherInterstitialAd = null;
        SplashActivity.appOpenAd = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Taps the gems row and OK in the gift dialog, then lets the rewarded video play out. */
    public static void watchGiftVideo(MainActivity main) {
        main.findViewById(R.id.lnGetGems).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void loadInterstitial() {
        MainActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        MainActivity.interstitialAd.setAdListener(new AdListener() {
        });
        MainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        idle();
    }
}
