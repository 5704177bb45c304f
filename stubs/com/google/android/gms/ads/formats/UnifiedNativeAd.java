// Stand-in for Google Mobile Ads' UnifiedNativeAd: headline, body and call-to-action text; icon,
// images, price, store and rating are absent and there is no video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * Getters return the constructor's three texts as given; each getVideoController call builds a
 * fresh controller.
 */
public class UnifiedNativeAd extends NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;

    public UnifiedNativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
