/*
 * Loads native and banner ads into a LinearLayout supplied by the caller, trying one ad unit first
 * and falling back to a second when the first fails. Each public loader first shows a placeholder
 * layout or hides the container, depending on StatusBarUtils.isPlaceholderEnabled. When
 * PreferenceStore.isFlagSet is true, the loader then only hides the container. The NATIVE_L_G and
 * BANNER_G units are requested with a plain AdRequest, and the NATIVE_L_M and BANNER_M units with
 * a PublisherAdRequest. A random draw against PreferenceStore.getRandomThreshold decides which
 * unit the entry points try first. Exceptions are printed and swallowed at every level, so a
 * failure leaves the placeholder or a hidden container in place.
 */
package com.ellera.bubblelevel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellera.bubblelevel.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;
import java.util.Random;

/**
 * All methods are static and keep no fields. The load listeners capture the container and activity
 * passed in, so a result that arrives later still writes into that same container.
 */
public class AdManager {

    /**
     * Requests a native ad from the NATIVE_L_M unit through the publisher request type. isCompact
     * selects the smaller placeholder and the compact binding in populateNativeAdView.
     * isSecondaryCall is false on a first attempt and true when this runs as the fallback of
     * loadNativeAd, so one pair of calls makes at most two requests.
     */
    public static void loadPublisherNativeAd(LinearLayout container, Activity activity, boolean isCompact, boolean isSecondaryCall){


        try {
            if (StatusBarUtils.isPlaceholderEnabled(activity)) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View loadingPlaceholder;

                // Compact slots reuse the defau_ban placeholder that the banners use; full slots
                // use def_na.
                if (isCompact)
                {
                    loadingPlaceholder =  inflater.inflate(R.layout.defau_ban,null);
                }
                else
                {
                    loadingPlaceholder =  inflater.inflate(R.layout.def_na, null);
                }

                // Clearing first stops repeated calls on the same container from stacking
                // placeholders or old ads.
                container.removeAllViews();
                container.addView(loadingPlaceholder);
                container.setVisibility(View.VISIBLE);
            }
            else {
                // With placeholders off, the container stays hidden until an ad actually arrives.
                container.setVisibility(View.GONE);
            }

            // When the stored flag is set, no request is made and the container is hidden, even if
            // a placeholder was just shown.
            if (!PreferenceStore.isFlagSet(activity))
            {
                // The ad unit id is read from string resources, so switching units needs no code
                // change.
                AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.NATIVE_L_M));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        try {
                            // The root of cutom_gg must be a UnifiedNativeAdView. A failed cast is
                            // caught here and leaves the placeholder showing.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.cutom_gg, null);
                            AdManager.populateNativeAdView(unifiedNativeAd, adView, isCompact);
                            // The ad view replaces the placeholder only after populateNativeAdView
                            // has bound its assets.
                            container.removeAllViews();
                            container.addView(adView);
                            container.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                // Video creatives start muted; these options are attached to every native request
                // from this loader.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);
                // Only the failure callback does work; the impression override just defers to the
                // base class.
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The container is hidden before the fallback so a failed slot takes no
                        // space. The fallback shows its own placeholder again if placeholders are
                        // enabled.
                        container.setVisibility(View.GONE);

                        // Fall back to the other network once
                        if (!isSecondaryCall)
                        {
                            // Passing true marks the fallback so its own failure does not call
                            // back here. For example, NATIVE_L_M fails, then NATIVE_L_G runs with
                            // true, fails, and the chain stops.
                            AdManager.loadNativeAd(container, activity, isCompact , true);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

                AdLoader adLoader = builder.build();
                PublisherAdRequest adRequest;
                // Non-personalized ads are requested only when both checks hold: the stored
                // consent is anything other than PERSONALIZED, and the request location is in the
                // EEA or unknown. Outside the EEA, a personalized request is built whatever the
                // consent status. The two enum values are compared through toString.
                if (!ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())  && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                    // The npa extra is attached through AdMobAdapter, marking the request as
                    // non-personalized.
                    Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                    adRequest  = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build( );
                }
                else
                {
                    adRequest = new PublisherAdRequest.Builder().build();
                }
                // The load is asynchronous; this method returns at once, and the result reaches
                // the listeners above.
                adLoader.loadAd(adRequest);
            }
            else
            {
                // This repeats the hide for the case where the placeholder branch made the
                // container visible.
                container.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Follows the same flow as loadPublisherNativeAd, but against the NATIVE_L_G unit with a plain
     * AdRequest. Its failure falls back to loadPublisherNativeAd, and the isSecondaryCall flag
     * works the same way.
     */
    public static void loadNativeAd(LinearLayout container, Activity activity , boolean isCompact, boolean isSecondaryCall){
        try {
            if (StatusBarUtils.isPlaceholderEnabled(activity)) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View loadingPlaceholder;

                if (isCompact)
                {
                    loadingPlaceholder =  inflater.inflate(R.layout.defau_ban,null);
                }
                else
                {
                    loadingPlaceholder =  inflater.inflate(R.layout.def_na, null);
                }

                container.removeAllViews();
                container.addView(loadingPlaceholder);
                container.setVisibility(View.VISIBLE);
            }
            else {
                container.setVisibility(View.GONE);
            }

            if (!PreferenceStore.isFlagSet(activity))
            {
                // This is the only line, apart from the request type and the fallback target, that
                // differs from loadPublisherNativeAd.
                AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.NATIVE_L_G));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        try {
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.cutom_gg, null);
                            AdManager.populateNativeAdView(unifiedNativeAd, adView, isCompact);
                            container.removeAllViews();
                            container.addView(adView);
                            container.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The container is hidden before the fallback so a failed slot collapses
                        // while the other network loads.
                        container.setVisibility(View.GONE);
                        // Fall back to the other network once
                        if (!isSecondaryCall)
                        {
                            // Passing true stops the publisher loader from bouncing back here
                            // after its own failure.
                            AdManager.loadPublisherNativeAd(container, activity , isCompact, true);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

                // The request is built with the same consent rule as the publisher loader, but as
                // an AdRequest.
                AdLoader adLoader = builder.build();
                AdRequest adRequest;
                if (!ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())  && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                    Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                    adRequest  = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build( );
                }
                else
                {
                    adRequest = new AdRequest.Builder().build();
                }
                adLoader.loadAd(adRequest);
            }
            else
            {
                container.setVisibility(View.GONE);
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads a banner, choosing the first unit with a random draw against the stored threshold. On
     * the BANNER_G branch, a failure falls back once to BANNER_M. On the other branch,
     * loadPublisherBannerAd runs as the first attempt and keeps its own fallback to BANNER_G.
     * adaptiveSize picks an anchored adaptive size from the screen width instead of the fixed
     * 320x50 dp BANNER.
     */
    public static void loadBannerAd(final  LinearLayout container, final Activity activity, final boolean adaptiveSize){

        try {
            if (StatusBarUtils.isPlaceholderEnabled(activity)) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // This branch does not change visibility, so the placeholder is seen only if the
                // container is already visible.
                View loadingPlaceholder = inflater.inflate(R.layout.defau_ban,null);
                container.removeAllViews();
                container.addView(loadingPlaceholder);
            }  else {
                container.setVisibility(View.GONE);
            }

            if (!PreferenceStore.isFlagSet(activity)){
                Random random = new Random();
                // nextInt(100) yields 0 to 99 and the test is inclusive, so a threshold t takes
                // this branch on t+1 of the 100 possible draws. For example, 30 gives 31 percent,
                // 99 or more (including the default 100) always takes it, and a negative value
                // never does.
                int chance = random.nextInt(100);

                if (chance <= PreferenceStore.getRandomThreshold(activity)){
                    try {
                        // A new AdView is created on every call, so it never reuses an earlier
                        // banner.
                        final  AdView adView = new AdView(activity);

                        if (adaptiveSize)
                        {
                            AdSize adSize =  getAdSize(activity);
                            adView.setAdSize(adSize);
                        }
                        else
                        {
                            adView.setAdSize(AdSize.BANNER);
                        }

                        // BANNER_G is the unit for this branch; the publisher view below uses
                        // BANNER_M.
                        adView.setAdUnitId(activity.getString(R.string.BANNER_G));

                        AdRequest adRequest;



                        if (!ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())  && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                            Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                            adRequest  = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build( );
                        }
                        else
                        {
                            adRequest = new AdRequest.Builder().build();
                        }

                        adView.loadAd(adRequest);
                        adView.setAdListener(new AdListener(){
                            @Override
                            public void onAdLoaded() {
                                try {
                                    super.onAdLoaded();
                                    // The loaded banner replaces the placeholder and becomes the
                                    // container's only child.
                                    container.removeAllViews();
                                    container.addView(adView);
                                    container.setVisibility(View.VISIBLE);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // The container is hidden first so the slot collapses while the
                                // fallback loads.
                                container.setVisibility(View.GONE);
                                // Passing isSecondLoad as true makes BANNER_M the last attempt;
                                // its failure only hides the container.
                                AdManager.loadPublisherBannerAd(container, activity, true , adaptiveSize);
                            }
                        });
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else
                {
                    // Starts with BANNER_M and leaves its BANNER_G fallback enabled by passing
                    // isSecondLoad as false.
                    loadPublisherBannerAd(container, activity, false, true);
                }
            }
            else
            {
                container.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Converts the display width from pixels to density-independent units, then asks for the
     * anchored adaptive banner size for the current orientation. For example, 1080 px at density
     * 2.625 gives 411 dp after the cast truncates it. The size assumes the banner spans the full
     * width reported by the display.
     */
    public static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int width = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
    }


    /**
     * Picks which native network goes first, using the same inclusive draw as loadBannerAd. Draws
     * from 0 up to the threshold start with NATIVE_L_G, and the rest start with NATIVE_L_M. Both
     * calls pass false, so each can still fall back to the other.
     */
    public static void loadRandomNativeAd(LinearLayout container, Activity activity, boolean isCompact)
    {
        try {

            Random random = new Random();
            int chance = random.nextInt(100);

            if (chance <= PreferenceStore.getRandomThreshold(activity)) {
                loadNativeAd(container, activity, isCompact, false);
            } else {
                loadPublisherNativeAd(container, activity, isCompact, false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Loads a BANNER_M banner with PublisherAdView. When isSecondLoad is false, a failure builds a
     * BANNER_G AdView with the same size rule and its own listener, whose failure only hides the
     * container. When isSecondLoad is true, a failure ends the chain.
     */
    public static void loadPublisherBannerAd(final LinearLayout container, final Activity activity, final boolean isSecondLoad, final boolean adaptiveSize){

        try {
            if (StatusBarUtils.isPlaceholderEnabled(activity)) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View loadingPlaceholder = inflater.inflate(R.layout.defau_ban, null);
                container.removeAllViews();
                container.addView(loadingPlaceholder);
            } else {
                container.setVisibility(View.GONE);
            }

            if (!PreferenceStore.isFlagSet(activity))
            {
                // The size rule matches loadBannerAd, with a single size passed to setAdSizes.
                final PublisherAdView adView = new PublisherAdView(activity);

                if (adaptiveSize)
                {
                    AdSize adSize =  getAdSize(activity);
                    adView.setAdSizes(adSize);
                }
                else
                {
                    adView.setAdSizes(AdSize.BANNER);
                }

                adView.setAdUnitId(activity.getString(R.string.BANNER_M));

                PublisherAdRequest adRequest;

                // The consent rule is the same as in every other loader, here producing a
                // PublisherAdRequest.
                if (!ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())  && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                    Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                    adRequest  = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build( );
                }
                else
                {
                    adRequest = new PublisherAdRequest.Builder().build();
                }

                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        try {
                            container.removeAllViews();
                            container.addView(adView);
                            container.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The container is hidden before any fallback, so with isSecondLoad true a
                        // failure leaves the slot collapsed.
                        container.setVisibility(View.GONE);

                        // Fall back to a regular banner unless this already is the fallback
                        if (!isSecondLoad){
                            try {
                                // This inner adView shadows the outer PublisherAdView, and the
                                // listeners below refer to the new regular banner.
                                final AdView adView = new AdView(activity);

                                if (adaptiveSize)
                                {
                                    AdSize adSize =  getAdSize(activity);
                                    adView.setAdSize(adSize);
                                }
                                else
                                {
                                    adView.setAdSize(AdSize.BANNER);
                                }


                                // The fallback targets BANNER_G, the unit that loadBannerAd tries
                                // first on its other branch.
                                adView.setAdUnitId(activity.getString(R.string.BANNER_G));

                                AdRequest adRequest;
                                if (!ConsentInformation.getInstance(activity).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())  && ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                                    Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                                    adRequest  = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build( );
                                }
                                else
                                {
                                    adRequest = new AdRequest.Builder().build();
                                }

                                adView.loadAd(adRequest);
                                adView.setAdListener(new AdListener(){
                                    @Override
                                    public void onAdLoaded() {
                                        try {
                                            super.onAdLoaded();
                                            container.removeAllViews();
                                            container.addView(adView);
                                            container.setVisibility(View.VISIBLE);
                                        }
                                        catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        // This is the end of the chain; nothing further is tried.
                                        container.setVisibility(View.GONE);
                                    }
                                });
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
            else
            {
                container.setVisibility(View.GONE);
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Binds a loaded native ad's assets to the views in adView, then registers the ad with it.
     * Each asset group sits in its own try block, so a missing view or a wrong view type skips
     * only that group. isCompact picks the small call-to-action button and hides the large one. It
     * also hides both the image and media views, whatever the ad contains.
     */
    private static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView , boolean isCompact) {
        try {

            // The video controller is read up front because hasVideoContent later decides between
            // the media view and the static image.
            VideoController vc = nativeAd.getVideoController();

            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            // Views are registered with the ad view by id so the SDK can attribute clicks on them;
            // the layout must contain every id used here.
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));

            // Both call-to-action buttons exist in the layout. The unused one is hidden so only
            // the registered button shows.
            if (isCompact)
            {
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action_small));
                adView.findViewById(R.id.appinstall_call_to_action).setVisibility(View.GONE);
            }
            else
            {
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.findViewById(R.id.appinstall_call_to_action_small).setVisibility(View.GONE);

            }

            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));

            // Some assets are guaranteed to be in every UnifiedNativeAd.
            try {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                // A null icon hides the icon view, so no empty image is left showing.
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // mediaView is looked up for both cases, but it is registered with the ad only when
            // the ad has video content.
            MediaView mediaView = adView.findViewById(R.id.appinstall_media);
            adView.setImageView(adView.findViewById(R.id.appinstall_image));

            // Video ads use the MediaView, others show the first image
            if (vc.hasVideoContent()) {
                try {
                    adView.setMediaView(mediaView);
                    adView.getImageView().setVisibility(View.GONE);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                try {
                    mediaView.setVisibility(View.GONE);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                    // Only the first image is shown. With no images, the image view is hidden so
                    // no empty space remains.
                    if (images != null && images.size() > 0) {
                        adView.getImageView().setVisibility(View.VISIBLE);
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else {
                        adView.getImageView().setVisibility(View.GONE);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // This runs after the video or image choice, so compact slots never show either,
            // whatever the ad contains.
            if (isCompact)
            {
                try {
                    adView.getImageView().setVisibility(View.GONE);
                    mediaView.setVisibility(View.GONE);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }


            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.

            try {
                // Price, store and rating are each hidden when the ad lacks them, so a view left
                // over from the layout never shows stale text.
                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.GONE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.GONE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                // getStarRating returns a Double, which is converted for the RatingBar before the
                // view is shown.
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // The ad is registered last, after every asset view is assigned and filled. If an
            // earlier step outside the inner try blocks throws, this line is skipped, yet the
            // loaded callbacks still add the view to the container.
            adView.setNativeAd(nativeAd);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Builds a new bundle on each call with npa set to the string "1". The AdMob adapter reads
     * that value as a request for non-personalized ads.
     */
    public static Bundle createNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
