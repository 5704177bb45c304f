/*
 * Exercises AdManager and the ad flow of MainActivity under Robolectric. Each outcome is read from
 * the recorded MobileAds.requests list, the container views, and the latest dialog or toast. Every
 * test starts from Host.reset, because statics carry over from one test to the next. The consent
 * tests press buttons on the form MainActivity shows on first start. The AdManager tests load into
 * a bare LinearLayout on a plain Activity. The last two tests follow the remove-ads button.
 */
package com.ellera.bubblelevel.activity;

import static com.ellera.bubblelevel.Host.idle;
import static com.ellera.bubblelevel.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.Host;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import c.b.a.a.a.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context app;

    @Before
    public void setUp() {
        // The reset comes first, so no ad, request list or no-fill setting from an earlier test
        // leaks in.
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static void chooseConsent(int button) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Requests are cleared just before the click, so the counts that follow include only the
        // loads this choice triggered.
        MobileAds.requests.clear();
        form.getButton(button).performClick();
        // Idling runs the loads posted by the click before the test inspects them.
        idle();
    }

    private static String npa(AdRequest request) {
        // This returns null when the request carries no AdMob extras at all, so a request with no
        // extras and one without npa look the same to the tests.
        return request.getNetworkExtrasBundle(AdMobAdapter.class) == null
                ? null : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    private static boolean interstitialLoaded() {
        // True when either interstitial field holds a loaded ad; the tests don't check which one.
        return (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded())
                || (MainActivity.publisherInterstitialAd != null && MainActivity.publisherInterstitialAd.isLoaded());
    }

    @Test
    public void firstStartAsksForConsentAndPersonalisedLoadsAdsWithoutNpa() {
        MainActivity main = startMain();
        chooseConsent(AlertDialog.BUTTON_POSITIVE);

        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        // Exactly three loads follow the personalised choice, and none of them may carry npa.
        assertEquals(3, MobileAds.requests.size());
        for (AdRequest request : MobileAds.requests) {
            assertNull(npa(request));
        }
        assertTrue(interstitialLoaded());
        // The drawer header has its own lnNative container, separate from the one in the activity
        // layout checked below.
        LinearLayout header = main.navigationView.getHeaderView(0).findViewById(R.id.lnNative);
        UnifiedNativeAdView nativeAd = (UnifiedNativeAdView) header.getChildAt(0);
        assertEquals("Sample ad", ((TextView) nativeAd.getHeadlineView()).getText().toString());
        LinearLayout banner = main.findViewById(R.id.lnNative);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void nonPersonalisedChoiceMarksEveryRequestNpa() {
        startMain();
        chooseConsent(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertEquals(3, MobileAds.requests.size());
        for (AdRequest request : MobileAds.requests) {
            // Every request carries npa set to "1" after the non-personalised choice.
            assertEquals("1", npa(request));
        }
    }

    @Test
    public void adFreeChoiceStartsTheRemoveAdsPurchaseInstead() {
        startMain();
        chooseConsent(AlertDialog.BUTTON_NEUTRAL);
        // The neutral button stores no consent and requests no ads; the cancel toast shows that
        // the purchase flow ran and ended unpaid.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
        assertTrue(MobileAds.requests.isEmpty());
        assertEquals(app.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredConsentLoadsAdsWithoutTheForm() {
        // With a status already stored, startMain must skip the form and load ads straight away.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        startMain();
        // instanceof is false for null as well, so this passes both when no dialog exists and when
        // the latest dialog is of another kind.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(interstitialLoaded());
    }

    private Activity host() {
        // A bare Activity keeps MainActivity's own ad loads out of the request counts.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void nativeAdShowsAPlaceholderThenTheBoundAd() {
        Activity activity = host();
        LinearLayout container = new LinearLayout(activity);
        AdManager.loadNativeAd(container, activity, false, false);
        // Before the looper runs, the container holds only the loading placeholder text.
        assertEquals(app.getString(R.string.ad_loading), ((TextView) container.getChildAt(0)).getText().toString());
        // With false as the third argument the placeholder is 160 tall; the publisher call below,
        // which passes true, gets 50.
        assertEquals(160, ((TextView) container.getChildAt(0)).getMinHeight());
        idle();
        // After idling, the bound ad view has taken the placeholder's place at index 0.
        UnifiedNativeAdView ad = (UnifiedNativeAdView) container.getChildAt(0);
        assertEquals(ad.getNativeAd().getBody(), ((TextView) ad.getBodyView()).getText().toString());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.appinstall_call_to_action)).getText().toString());
        assertEquals(View.GONE, ad.findViewById(R.id.appinstall_call_to_action_small).getVisibility());
        // Each of these views must be hidden in the bound ad.
        int[] absent = {R.id.appinstall_app_icon, R.id.appinstall_price, R.id.appinstall_store,
                R.id.appinstall_stars, R.id.appinstall_image, R.id.appinstall_media};
        for (int id : absent) {
            assertEquals(View.GONE, ad.findViewById(id).getVisibility());
        }

        // Passing true as the third argument reverses the call-to-action buttons: the small one is
        // shown and the large one is hidden.
        AdManager.loadPublisherNativeAd(container, activity, true, false);
        assertEquals(50, ((TextView) container.getChildAt(0)).getMinHeight());
        idle();
        ad = (UnifiedNativeAdView) container.getChildAt(0);
        assertEquals("Open", ((TextView) ad.findViewById(R.id.appinstall_call_to_action_small)).getText().toString());
        assertEquals(View.GONE, ad.findViewById(R.id.appinstall_call_to_action).getVisibility());
    }

    @Test
    public void failedLoadsFallBackOnceToTheOtherUnitAndStop() {
        Activity activity = host();
        LinearLayout container = new LinearLayout(activity);
        // With noFill every load fails, so each call runs through its fallback order.
        MobileAds.noFill = true;

        AdManager.loadNativeAd(container, activity, false, false);
        idle();
        // Two requests: the native unit, then one publisher fallback, and no third try; after that
        // the container is hidden.
        assertEquals(2, MobileAds.requests.size());
        assertTrue(MobileAds.requests.get(1) instanceof PublisherAdRequest);
        assertEquals(View.GONE, container.getVisibility());

        MobileAds.requests.clear();
        // With the threshold at 100, the banner starts on the non-publisher unit and then falls
        // back to the publisher one.
        PreferenceStore.setRandomThreshold(app, 100);
        AdManager.loadBannerAd(container, activity, true);
        idle();
        assertEquals(2, MobileAds.requests.size());
        assertFalse(MobileAds.requests.get(0) instanceof PublisherAdRequest);
        assertTrue(MobileAds.requests.get(1) instanceof PublisherAdRequest);

        MobileAds.requests.clear();
        // Starting from the publisher banner reverses the order: the fallback request is a
        // non-publisher one, and the container ends hidden.
        AdManager.loadPublisherBannerAd(container, activity, false, false);
        idle();
        assertEquals(2, MobileAds.requests.size());
        assertFalse(MobileAds.requests.get(1) instanceof PublisherAdRequest);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void withThePlaceholderOffTheContainerStaysHiddenUntilTheAdLoads() {
        app.getSharedPreferences("gddfgggdg", Context.MODE_PRIVATE).edit().putBoolean("fdfdsfd", false).commit();
        Activity activity = host();
        LinearLayout container = new LinearLayout(activity);
        AdManager.loadPublisherBannerAd(container, activity, false, true);
        // The container is still hidden and empty before idling, because no placeholder is added
        // when the placeholder is off.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        idle();
        // The container becomes visible only once the banner has loaded.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void theFlagStopsEveryRequestAndHidesTheContainers() {
        // With the flag set, all four loaders must return without sending a request and leave the
        // container hidden.
        PreferenceStore.setFlagSet(app, true);
        Activity activity = host();
        LinearLayout container = new LinearLayout(activity);
        AdManager.loadBannerAd(container, activity, true);
        AdManager.loadPublisherBannerAd(container, activity, false, true);
        AdManager.loadRandomNativeAd(container, activity, true);
        AdManager.loadPublisherNativeAd(container, activity, false, false);
        idle();
        assertTrue(MobileAds.requests.isEmpty());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void removeAdsBeforeBillingIsReadySaysSo() {
        // Only create runs here, not setup, so the lifecycle steps after it never happen; the
        // toast shows billing is not yet initialized.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.findViewById(R.id.imgRemoveAds).performClick();
        assertEquals(app.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsAnswersUnpaidUnlessTheProductIsPaid() {
        MainActivity main = startMain();
        main.findViewById(R.id.imgRemoveAds).performClick();
        idle();
        // With nothing paid, the purchase ends in the cancel toast and the flag stays unset.
        assertEquals(app.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStore.isFlagSet(app));

        // Once the remove-ads product id is in paidByTest, the same click ends in the thank-you
        // toast and sets the flag.
        c_2.paidByTest.add(app.getString(R.string.ID_REMOVE_ADS));
        main.findViewById(R.id.imgRemoveAds).performClick();
        idle();
        assertEquals(app.getString(R.string.thank_you_purchased), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceStore.isFlagSet(app));
        MobileAds.requests.clear();
        // A later banner load sends nothing, so the purchase takes effect without a restart.
        AdManager.loadBannerAd(new LinearLayout(main), main, true);
        idle();
        assertTrue(MobileAds.requests.isEmpty());
    }
}
