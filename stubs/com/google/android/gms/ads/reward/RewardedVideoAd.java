// Stand-in for Google Mobile Ads' RewardedVideoAd: fills later; when shown it reports opened,
// started, rewarded, completed and closed.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loading goes through an interstitial whose callbacks are forwarded, so the listener must be set
 * before they fire.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private InterstitialAd video;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads like an interstitial; the listener hears the load and, once shown, the reward. */
    public void loadAd(String adUnitId, AdRequest request) {
        video = new InterstitialAd(null);
        video.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                listener.onRewardedVideoAdFailedToLoad(loadAdError.getCode());
            }

            @Override
            public void onAdOpened() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                // The reward here is always one of type gems, whatever the ad unit id.
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "gems";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoCompleted();
            }

            @Override
            public void onAdClosed() {
                listener.onRewardedVideoAdClosed();
            }
        });
        video.loadAd(request);
    }

    public boolean isLoaded() {
        return video != null && video.isLoaded();
    }

    public void show() {
        video.show();
    }

    public void destroy(Context context) {
        video = null;
    }
}
