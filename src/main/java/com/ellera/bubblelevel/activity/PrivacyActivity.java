/*
 * Shows the privacy page bundled in the app's assets inside a WebView, with a banner ad above. On
 * Back the screen first closes normally, then tries MainActivity's interstitial. If that reports
 * nothing shown, it falls back to a Unity interstitial, but only when the Unity SDK is initialized
 * and the placement is ready.
 */
package com.ellera.bubblelevel.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.StatusBarUtils;
import com.unity3d.ads.UnityAds;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar);
        AdManager.loadBannerAd(findViewById(R.id.lnNative), this, true);
        loadPrivacyPage();
    }

    private void loadPrivacyPage() {
        try {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("file:///android_asset/index.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The screen finishes before any ad is shown.
        super.onBackPressed();
        if (!MainActivity.showInterstitialIfLoaded()) {
            if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                UnityAds.show(this, getString(R.string.INTER_UNI));
            }
        }
    }
}
