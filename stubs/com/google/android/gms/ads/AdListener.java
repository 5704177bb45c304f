// Stand-in for Google Mobile Ads' AdListener: the callbacks the stand-in ads report.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
