package com.ellera.bubblelevel;

import com.ellera.bubblelevel.activity.MainActivity;
import com.ellera.bubblelevel.activity.SplashActivity;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import c.b.a.a.a.c_2;

/**
 * Puts the static state of the stand-ins and of the app back before a test: Robolectric keeps
 * statics from one test to the next.
 */
public final class StandIns {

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
}
