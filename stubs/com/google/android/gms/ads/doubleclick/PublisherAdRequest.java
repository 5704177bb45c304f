// Stand-in for Google Mobile Ads' PublisherAdRequest (Ad Manager): an AdRequest of its own type.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.Map;

/**
 * Extends AdRequest here, unlike Google Mobile Ads, where PublisherAdRequest is a separate class.
 */
public class PublisherAdRequest extends AdRequest {
    PublisherAdRequest(Map<Class<?>, Bundle> networkExtras) {
        super(networkExtras);
    }

    public static class Builder extends AdRequest.Builder {
        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            super.addNetworkExtrasBundle(adapterClass, extras);
            return this;
        }

        @Override
        public PublisherAdRequest build() {
            return new PublisherAdRequest(networkExtras);
        }
    }
}
