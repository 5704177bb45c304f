// Stand-in for Google Mobile Ads' PublisherAdView (Ad Manager banner): an AdView offered its sizes.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /** The stand-in fills with the first size offered. */
    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }
}
