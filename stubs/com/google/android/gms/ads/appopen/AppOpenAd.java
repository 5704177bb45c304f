// Stand-in for Google Mobile Ads' AppOpenAd: fills later; when shown it reports showed, then
// dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private final InterstitialAd ad;
    private FullScreenContentCallback callback;

    private AppOpenAd(InterstitialAd ad) {
        this.ad = ad;
    }

    /**
     * The unit id and orientation are ignored here. The SDK loads for that unit in that
     * orientation.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        final InterstitialAd ad = new InterstitialAd(context);
        final AppOpenAd appOpenAd = new AppOpenAd(ad);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadCallback.onAppOpenAdLoaded(appOpenAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadCallback.onAppOpenAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                if (appOpenAd.callback != null) {
                    appOpenAd.callback.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdClosed() {
                if (appOpenAd.callback != null) {
                    appOpenAd.callback.onAdDismissedFullScreenContent();
                }
            }
        });
        ad.loadAd(request);
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        this.callback = callback;
        ad.show();
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
