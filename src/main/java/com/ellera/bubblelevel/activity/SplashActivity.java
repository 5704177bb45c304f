/*
 * Picks the next screen once at launch. With the flag set it goes to MainActivity without
 * requesting an ad. Otherwise it waits for the app-open ad request to finish and goes to
 * VipActivity whether the ad loaded or failed. A loaded ad is kept in the static appOpenAd so a
 * later screen can show it, and the shared callback clears that field on dismissal.
 */
package com.ellera.bubblelevel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.ellera.bubblelevel.utils.StatusBarUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.ads.UnityAds;

/**
 * Starts Unity Ads and loads the app-open ad, then opens the VIP screen; with the flag set it opens
 * Main straight away.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Shown by VipActivity on its way to Main; null again once dismissed.
     */
    public static AppOpenAd appOpenAd;
    /**
     * This callback is static so the screen that shows the ad can attach it; after a dismissal,
     * any check of appOpenAd finds null.
     */
    public static FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            appOpenAd = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar);
        // Unity Ads is initialized before the flag check, so it starts on both paths.
        UnityAds.initialize(this, getString(R.string.ID_UNITY), false);
        if (PreferenceStore.isFlagSet(this)) {
            goOn(MainActivity.class);
            return;
        }
        AppOpenAd.load(this, getString(R.string.OPEN_G), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // The ad is stored before moving on, so it is already in place when
                        // VipActivity starts.
                        appOpenAd = ad;
                        goOn(VipActivity.class);
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        goOn(VipActivity.class);
                    }
                });
    }

    /**
     * Finishing right after starting the next screen takes the splash off the back stack, so back
     * from that screen does not return here.
     */
    private void goOn(Class<?> next) {
        startActivity(new Intent(this, next));
        finish();
    }
}
