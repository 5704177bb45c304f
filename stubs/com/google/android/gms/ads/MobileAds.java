// Stand-in for Google Mobile Ads' MobileAds (no ad server here): records the SDK start and every ad
// request, and answers each load later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    /** The context the app started the SDK with; null until initialize. */
    public static Context initializedWith;
    /** Set only by tests: every load then fails with a no-fill error. */
    public static boolean noFill;
    /** Every request handed to a load, oldest first. */
    public static final List<AdRequest> requests = new ArrayList<>();

    public static void initialize(Context context) {
        initializedWith = context;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** Records the request, then runs onFill or onNoFill on the main looper, never inside the call. */
    static void load(AdRequest request, Runnable onFill, Runnable onNoFill) {
        requests.add(request);
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(fail ? onNoFill : onFill);
    }

    /** The error a load reports with noFill set: code 3, no fill. */
    static LoadAdError noFillError() {
        return new LoadAdError(3);
    }
}
