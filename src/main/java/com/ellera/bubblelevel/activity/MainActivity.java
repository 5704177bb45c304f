/*
 * Runs a bubble-level screen together with its ads, purchase, gem and theme features. The inner
 * LevelView stores raw accelerometer tilt, and each frame subtracts a saved tare, smooths the
 * result and redraws a round level, two vials and numeric readouts. The activity around it routes
 * consent results into personalized or non-personalized ad requests and picks one of two
 * interstitial units at random against a stored threshold. A remove-ads purchase sets a stored
 * flag that stops interstitial loading. onCreate must build the typeface and find calibrateImage
 * before the LevelView is constructed, because its constructor reads both. Sensing and the screen
 * wake lock follow onResume and onPause, and tare and theme choices persist in preferences; a
 * theme change restarts the activity.
 */
package com.ellera.bubblelevel.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextPaint;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import c.b.a.a.a.c_2;
import c.b.a.a.a.i;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.controller.UpdateChecker;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.AnalyticsTracker;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.ellera.bubblelevel.utils.StatusBarUtils;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;
import com.unity3d.ads.UnityAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as its own drawer-item listener, as click listener for the discovery tile, and as the
 * billing callback through the a, d and b methods below. Many setup steps sit inside try/catch
 * blocks that only print the stack trace, so a failing step leaves its fields null or unset while
 * the screen keeps running.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        c_2.c_3 {


    /**
     * Read by the LevelView constructor to find the accelerometer and by startSensing and
     * stopSensing; onPause and onResume skip sensing while it is null.
     */
    public SensorManager sensorManager;
    private PowerManager powerManager;
    private WindowManager windowManager;
    /**
     * The single LevelView created in initSensorsAndViews; the options menu and the calibrate
     * dialog call its tare methods.
     */
    public LevelView levelView;
    /**
     * Font from assets for the readouts; it stays null if loading fails, and a null typeface on
     * the paint clears it back to the default.
     */
    Typeface typeface;
    /**
     * Set only by d(); while it is false purchaseRemoveAds shows the not-initialized toast instead
     * of starting a purchase.
     */
    private boolean billingReady = false;
    /**
     * xGain and yGain are pixels of vial-marker travel per unit of smoothed tilt, and tiltGain
     * turns smoothed tilt into the shown reading, e.g. 1.0 becomes 6.164 and is shown as 6.2. The
     * LevelView constructor multiplies xGain and yGain in place, so read them only after it has
     * run.
     */
    public float xGain = 20f, yGain = 20f, tiltGain = 6.164f;
    /**
     * Pixels of round-level bubble travel per unit of clamped tilt; also scaled in place by the
     * LevelView constructor, e.g. a 660-pixel-wide background doubles 17 to 34.
     */
    public float xRatio = 17f,yRatio = 17f;
    /**
     * Created in initSensorsAndViews when a PowerManager is available; onResume acquires it and
     * onPause releases it.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * The LevelView constructor clears both; while xFrozen is true onDraw treats the rounded X
     * reading as 0.
     */
    public boolean xFrozen, centered;
    public boolean sensorReady;
    /**
     * Per-frame flags for the strong-tilt branch of onDraw, one per edge of the horizontal vial: 0
     * right end, 1 top edge following the marker, 2 left end, 3 bottom edge following the marker.
     * They are cleared and refilled on each such frame.
     */
    boolean[] sideTriggered = {false, false, false, false};
    /**
     * Same scheme for the vertical vial: 0 right side following the marker, 1 top end, 2 left side
     * following the marker, 3 bottom end.
     */
    boolean[] quadrantTriggered = {false, false, false, false};
    /**
     * Theme number read from PreferenceStore at setup and expected to be 1 to 3; showThemeDialog
     * advances it before saving.
     */
    int theme;
    /**
     * Created in onCreate and null if creation throws; later uses either check billingReady, check
     * for null, or run inside a catch.
     */
    private c_2 billingHelper;
    NavigationView navigationView;
    /**
     * Finishes this activity on any broadcast with action exitFromRateApp; registered in
     * setupNavigationDrawer and unregistered in onDestroy.
     */
    BroadcastReceiver exitReceiver;
    /**
     * Calibration dialog, assigned in showCalibrateDialog before it is shown, so its button
     * listeners can dismiss it.
     */
    AlertDialog dialog;
    /**
     * In-layout exit confirmation panel that onBackPressed and the panel's own buttons switch
     * between GONE and VISIBLE.
     */
    LinearLayout exitDialogLayout;
    ImageView calibrateImage, themeImage;
    /**
     * Shows the gem count kept in PreferenceStore; every change to that count rewrites this text.
     */
    TextView gemsText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar);
        try {
            // Has to run before initSensorsAndViews, because the LevelView constructor gives this
            // typeface to its text paint.
            typeface = Typeface.createFromAsset(getAssets(), "digital.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If this throws, billingHelper stays null and billingReady stays false, so any
            // purchase attempt only shows the not-initialized toast.
            billingHelper = c_2.a(this, getString(R.string.BASE64),
                    this);
            billingHelper.c();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The consent callbacks arrive later and read navigationView, which setupNavigationDrawer
        // assigns below.
        requestConsentInfo();
        setupNavigationDrawer();
        setupExitDialog();
        // Builds the LevelView; it needs the typeface above, and it finds calibrateImage before
        // constructing the view.
        initSensorsAndViews();
        gemsText = findViewById(R.id.tvGems);
        // Shows the stored count before the launch bonus below is added.
        gemsText.setText(""+PreferenceStore.getTapCount(this));
        LinearLayout mysterious = findViewById(R.id.lnMysteriousMain);
        LinearLayout getGems = findViewById(R.id.lnGetGems);
        ImageView removeAds = findViewById(R.id.imgRemoveAds);
        // The mysterious tile and the get-gems tile both open the same reward offer.
        mysterious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiftDialog();
            }
        });
        getGems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiftDialog();
            }
        });
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseRemoveAds();
            }
        });
        ImageView imgRate = findViewById(R.id.imgRate);
        imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,RateActivity.class));
            }
        });
        // The rate button is hidden when the stored rating is 4 or 5.
        if(PreferenceStore.getRating(this)==5||PreferenceStore.getRating(this)==4){
            imgRate.setVisibility(View.GONE);
        }
        // Every creation adds one gem, including the restart that showThemeDialog starts, so the
        // count rises on each theme change as well as on each launch.
        PreferenceStore.setTapCount(this,PreferenceStore.getTapCount(this)+ 1);
        gemsText.setText("" + PreferenceStore.getTapCount(this));
        Toast.makeText(this, "You receipted " + 1 + " gems!", Toast.LENGTH_LONG).show();
    }

    /**
     * Wires the toolbar button to open the drawer, makes this activity the listener for drawer
     * items and the discovery tile, and registers the exit receiver.
     */
    private void setupNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // The toggle's own indicator is turned off, so the ic_menu indicator and the click
        // listener below open the drawer instead.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Clicks on this tile reach onClick below, which opens MoreActivity.
        discoveryLayout = findViewById(R.id.lnDiscoveryMain);
        discoveryLayout.setOnClickListener(this);
        exitReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter("exitFromRateApp");
        // Paired with unregisterReceiver in onDestroy; without that pairing the receiver would
        // outlive the activity.
        registerReceiver(exitReceiver, filter);
    }
    /**
     * Hides the exit panel at start and wires it: tapping the panel background or Cancel hides it,
     * and Yes hides it and finishes the activity. Also fills lnNative1 with a native ad from
     * AdManager.
     */
    private void setupExitDialog() {
        try {
            exitDialogLayout = findViewById(R.id.lnDialogExitApp);
            confirmExitText = findViewById(R.id.tvYesExitApp);
            cancelExitText = findViewById(R.id.tvCancelExitApp);
            exitDialogLayout.setVisibility(View.GONE);
            exitDialogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            });
            cancelExitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogLayout.setVisibility(View.GONE);
                }
            });
            confirmExitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialogLayout.setVisibility(View.GONE);
                    finish();
                }
            });
            LinearLayout lnNative1 = findViewById(R.id.lnNative1);
            AdManager.loadRandomNativeAd(lnNative1, MainActivity.this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in showConsentFormDialog and shown only after it reports that it has loaded.
     */
    private ConsentForm consentForm;

    /**
     * Requests the consent status for the ID_PUBLISHER id and routes it. PERSONALIZED and
     * NON_PERSONALIZED go to the matching setter. UNKNOWN shows the consent form when the location
     * is in the EEA or unknown, and otherwise counts as personalized.
     */
    private void requestConsentInfo() {
        try {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            consentInformation.requestConsentInfoUpdate(new String[]{getString(R.string.ID_PUBLISHER)}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            setPersonalizedConsent();
                            break;
                        case UNKNOWN:
                            if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                                showConsentFormDialog();
                            } else {
                                setPersonalizedConsent();
                            }
                            break;
                        case NON_PERSONALIZED:
                            setNonPersonalizedConsent();
                            break;
                    }
                }

                // On failure no status is stored, so neither the interstitials nor the drawer and
                // banner ads load through this path.
                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the consent form with personalized, non-personalized and ad-free choices and starts
     * loading it; the form is shown once onConsentFormLoaded fires.
     */
    private void showConsentFormDialog() {
        try {
            URL privacyUrl = null;
            try {
                privacyUrl = new URL(getString(R.string.LINK_POLICY));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            consentForm = new ConsentForm.Builder(this, privacyUrl).
                    withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            showConsentForm();
                        }

                        @Override
                        public void onConsentFormOpened() {


                        }

                        // Choosing ad-free starts the purchase and leaves the status unchanged, so
                        // no ads load from here. Otherwise UNKNOWN is stored as non-personalized,
                        // whereas the update callback above treats UNKNOWN outside the EEA as
                        // personalized.
                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            if (userPrefersAdFree) {
                                try {
                                    purchaseRemoveAds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                switch (consentStatus) {
                                    case PERSONALIZED:
                                        setPersonalizedConsent();
                                        break;
                                    case NON_PERSONALIZED:
                                        setNonPersonalizedConsent();
                                        break;
                                    case UNKNOWN:
                                        setNonPersonalizedConsent();
                                        break;
                                }
                            }


                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {

                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            // Loading runs asynchronously; the listener above shows the form when it is ready.
            consentForm.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the ID_REMOVE_ADS purchase through billingHelper, but only after d() has set
     * billingReady; any throw is printed and ignored.
     */
    private void purchaseRemoveAds() {
        try {
            if (billingReady) {
                billingHelper.a(this, getString(R.string.ID_REMOVE_ADS));
            } else {
                Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConsentForm() {
        if (consentForm != null) {
            consentForm.show();
        }
    }

    /**
     * Stores PERSONALIZED, picks and loads an interstitial, then loads a native ad into the drawer
     * header's lnNative and a banner into the activity's lnNative. It differs from
     * setNonPersonalizedConsent only in the stored status, which the request builders read back
     * later.
     */
    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(this).
                setConsentStatus(ConsentStatus.PERSONALIZED);
        chooseInterstitialAd();
        try {
            // Needs navigationView from setupNavigationDrawer; while that is null, the exception
            // lands in the catch before either the native or the banner load.
            LinearLayout lnAds =
                    navigationView.getHeaderView(0)
                            .findViewById(R.id.lnNative);
            AdManager.loadNativeAd(lnAds,this, true,true);
            LinearLayout adViewContainer = findViewById(R.id.lnNative);
            AdManager.loadBannerAd(adViewContainer, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setPersonalizedConsent with NON_PERSONALIZED stored; the request builders then
     * add non-personalized extras when the location is in the EEA or unknown.
     */
    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        chooseInterstitialAd();
        try {
            LinearLayout lnAds =
                    navigationView.getHeaderView(0)
                            .findViewById(R.id.lnNative);
            AdManager.loadNativeAd(lnAds,this, true,true);
            LinearLayout adViewContainer = findViewById(R.id.lnNative);
            AdManager.loadBannerAd(adViewContainer, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when chooseInterstitialAd picked the plain unit. Both failure listeners read it, so
     * each chain falls back to the other unit once and then stops.
     */
    boolean useAdMob = true;
    /**
     * Static, so the most recently created ads are shared by every instance of this activity and
     * stay reachable from showInterstitialIfLoaded.
     */
    public static InterstitialAd interstitialAd;
    public static PublisherInterstitialAd publisherInterstitialAd;

    /**
     * Shows the first loaded interstitial, trying the plain unit before the publisher unit, and
     * returns false if neither is loaded. Every caller then falls back to the Unity Ads INTER_UNI
     * placement when it is initialized and ready.
     */
    public static boolean showInterstitialIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            publisherInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Draws a number from 0 to 99 and compares it with the stored threshold. A threshold of 70
     * picks the plain unit for 71 draws in 100 and the publisher unit otherwise; 99 or more always
     * picks the plain unit, and a negative threshold never does.
     */
    private void chooseInterstitialAd() {
        int value = new Random().nextInt(100);
        if (value <= PreferenceStore.getRandomThreshold(this)) {
            useAdMob = true;
            loadInterstitial();
        } else {
            useAdMob = false;
            loadPublisherInterstitial();
        }
    }

    /**
     * Creates a new plain interstitial with unit INTER_G, replacing the static one, and loads it.
     * A load failure switches to the publisher unit only when this chain started here (useAdMob
     * true). If the publisher unit then also fails, its own check is false and loading stops.
     */
    private void loadInterstitial() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads after each close so the next showInterstitialIfLoaded call can find
                    // a loaded ad, unless the remove-ads flag is set.
                    loadInterstitialAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    try {
                        if (useAdMob) {
                            loadPublisherInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of loadInterstitial for the INTER_M publisher unit; a load failure falls back to
     * loadInterstitial only when useAdMob is false.
     */
    private void loadPublisherInterstitial() {
        try {
            publisherInterstitialAd = new PublisherInterstitialAd(this);
            publisherInterstitialAd.setAdUnitId(getString(R.string.INTER_M));
            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadPublisherAd();
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (!useAdMob) {
                        loadInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            loadPublisherAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current plain interstitial unless updateRemoveAdsState has set the stored flag.
     * Non-personalized extras are added when the stored status is not PERSONALIZED and the
     * location is in the EEA or unknown; otherwise a bare request is sent.
     */
    private void loadInterstitialAd() {
        try {
            if (PreferenceStore.isFlagSet(this)) {
                return;
            }
            AdRequest adRequest;
            // Statuses are compared by their string forms; both NON_PERSONALIZED and UNKNOWN take
            // this branch inside the EEA.
            if (!ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                    && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
            ) {
                Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as loadInterstitialAd, building a PublisherAdRequest for the publisher
     * interstitial instead.
     */
    private void loadPublisherAd() {
        try {
            if (PreferenceStore.isFlagSet(this)) {
                return;
            }
            PublisherAdRequest adRequest;

            if (!ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                    && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
            ) {
                Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new PublisherAdRequest.Builder().build();
            }
            publisherInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes an open drawer first. Any rating outside 0 to 3 goes straight to the exit-panel
     * toggle, and so does the losing half of the coin flip below. The toggle works like this: a
     * hidden panel gets an ad attempt and appears 300 ms later, and a visible panel is hidden.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(PreferenceStore.getRating(this)==0||PreferenceStore.getRating(this)==1||
                PreferenceStore.getRating(this)==2||PreferenceStore.getRating(this)==3){
            // Ratings 0 to 3 give an even chance of opening the rating screen, marked with
            // isExit, instead of the exit panel.
            int value = new Random().nextInt(2);
            // nextInt(2) yields 0 or 1; on 1 the rating screen opens and this activity is not
            // finished here.
            if (value == 1) {
                    Intent intent = new Intent(MainActivity.this, RateActivity.class);
                    intent.putExtra("isExit", true);
                    startActivity(intent);
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized()) {
                        if(UnityAds.isReady(getString(R.string.INTER_UNI))){
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                }
            }
            else if (exitDialogLayout.getVisibility() == View.GONE) {
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized()) {
                        if(UnityAds.isReady(getString(R.string.INTER_UNI))){
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                }
                // Because the panel appears 300 ms after the ad attempt, a second back press
                // within that window still sees GONE and posts another show.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitDialogLayout.setVisibility(View.VISIBLE);

                    }
                }, 300);

            } else {
                exitDialogLayout.setVisibility(View.GONE);
            }
        }
        else if (exitDialogLayout.getVisibility() == View.GONE) {
            if (!showInterstitialIfLoaded()) {
                if (UnityAds.isInitialized()) {
                    if(UnityAds.isReady(getString(R.string.INTER_UNI))){
                        UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                    }
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitDialogLayout.setVisibility(View.VISIBLE);

                }
            }, 300);

        } else {
            exitDialogLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Yes and Cancel buttons of the exit panel, found and wired in setupExitDialog.
     */
    TextView confirmExitText;
    TextView cancelExitText;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lnDiscoveryMain) {
            startActivity(new Intent(this, MoreActivity.class));
        }
    }

    /**
     * Adds Calibrate with id 1 and Reset with id 2; onOptionsItemSelected switches on these raw
     * ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.calibrate);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.reset);
        return true;
    }

    /**
     * Calibrate stores the current raw tilt as the tare and Reset zeroes it. Both persist through
     * saveTare, so a later LevelView reads the same tare in its constructor.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                levelView.setTareFromTilt();
                levelView.saveTare();
                refreshTheme();
                return true;
            }
            case 2: {
                levelView.resetTare();
                levelView.saveTare();
                refreshTheme();
                return true;
            }
            case 3: {
                return true;
            }
        }
        return false;
    }

    public void refreshTheme() {
    }

    /**
     * Default display, which onSensorChanged reads to remap the axes; while it is null every
     * reading becomes zero tilt.
     */
    public Display display = null;

    /**
     * Gathers system services, wires the theme and calibrate icons, creates the wake lock and adds
     * the LevelView. sensorManager and calibrateImage must be set before new LevelView, because
     * its constructor looks up the accelerometer and sets the icon's image.
     */
    private void initSensorsAndViews() {
        theme = PreferenceStore.getTheme(this);
        sensorManager = (SensorManager)
                getSystemService(SENSOR_SERVICE);
        powerManager = (PowerManager)
                getSystemService(POWER_SERVICE);
        windowManager = (WindowManager)
                getSystemService(WINDOW_SERVICE);
        calibrateImage = findViewById(R.id.imgShowCalibrate);
        themeImage = findViewById(R.id.imgTheme);
        // Each icon tries an interstitial, then Unity Ads, and opens its dialog 300 ms later
        // whether or not an ad was shown.
        themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized()) {
                        if(UnityAds.isReady(getString(R.string.INTER_UNI))){
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showThemeDialog();
                    }
                }, 300);
            }
        });
        calibrateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized()) {
                        if(UnityAds.isReady(getString(R.string.INTER_UNI))){
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCalibrateDialog();
                    }
                }, 300);
            }
        });
        getPreferences(MODE_PRIVATE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    MainActivity.class.getName()
            );
        }
        // Built after display and wakeLock are set. Its constructor scales the activity's gain
        // fields, so a second instance in the same activity would scale them again.
        levelView = new LevelView(this);
        LinearLayout lnBubbleContainer = findViewById(R.id.lnBubbleContainer);
        lnBubbleContainer.addView(levelView);
        lnBubbleContainer.setGravity(Gravity.CENTER);
    }

    LinearLayout discoveryLayout;
    /**
     * Stops accelerometer updates and releases the wake lock; onResume reverses both, so the two
     * methods must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (levelView != null
                && sensorManager != null) {
            levelView.stopSensing();
        }

        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * acquire() takes no timeout, so the lock is held until onPause releases it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        if (levelView != null
                && sensorManager != null) {
            levelView.startSensing();
        }
    }

    /**
     * Previews the theme that accepting switches to. A stored theme 1 shows bg_r_2 labelled Green,
     * the background that theme 2 loads; 2 shows Purple and 3 shows Blue, the backgrounds of
     * themes 3 and 1.
     */
    private void showThemeDialog() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
        myDialog.setIcon(R.drawable.icon);
        myDialog.setTitle("Change Style");
        myDialog.setMessage("Do you like this style?");
        LayoutInflater myInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = myInflater.inflate(R.layout.dialog_theme, null);
        LinearLayout lnNativeTheme = myView.findViewById(R.id.lnNative);
        AdManager.loadRandomNativeAd(lnNativeTheme, MainActivity.this, true);
        ImageView imgTheme = myView.findViewById(R.id.imgTheme);
        TextView tvTheme = myView.findViewById(R.id.tvStyle);
        if (PreferenceStore.getTheme(this) == 1) {
            imgTheme.setImageResource(R.drawable.bg_r_2);
            tvTheme.setText("Green");
        }
        if (PreferenceStore.getTheme(this) == 2) {
            imgTheme.setImageResource(R.drawable.bg_r_3);
            tvTheme.setText("Purple");
        }
        if (PreferenceStore.getTheme(this) == 3) {
            imgTheme.setImageResource(R.drawable.bg_r_1);
            tvTheme.setText("Blue");
        }
        myDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        myDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Steps through 1, 2 and 3; from 3 the value becomes 4 and wraps back to 1.
                theme++;
                if (theme > 3) {
                    theme = 1;
                }
                PreferenceStore.setTheme(MainActivity.this, theme);
                try {
                    // This dialog covers the restart; onDestroy dismisses it if it is still
                    // showing.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setIcon(R.drawable.icon);
                    progressDialog.setTitle("Loading theme!");
                    progressDialog.setMessage("Please wait..");
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishes and starts a fresh MainActivity, whose LevelView constructor decodes
                // the bitmaps for the new theme and whose onCreate grants the launch gem again.
                finish();
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        myDialog.setView(myView);
        // Not cancelable, so only Cancel or Accept closes it.
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /**
     * Shows the thank-you toast and recomputes the stored remove-ads flag from billingHelper.
     */
    @Override
    public void a(String productId, i details) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        updateRemoveAdsState();
    }

    /**
     * Stores the result of billingHelper.d for ID_REMOVE_ADS as the flag; loadInterstitialAd and
     * loadPublisherAd return early while it is set. A throw, including a null billingHelper,
     * leaves the flag unchanged.
     */
    private void updateRemoveAdsState() {
        try {
            if (billingHelper.d(getString(R.string.ID_REMOVE_ADS))) {
                PreferenceStore.setFlagSet(this, true);
            } else {
                PreferenceStore.setFlagSet(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets purchaseRemoveAds start purchases; nothing in this class sets it back to false.
     */
    @Override
    public void d() {
        billingReady = true;
    }

    @Override
    public void b() {

    }

    /**
     * Shows the same cancel toast for every error code.
     */
    @Override
    public void a(int errorCode, Throwable error) {
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the round level, the vertical and horizontal vials, the edge markers and the numeric
     * readouts. onSensorChanged only stores raw tilt; onDraw subtracts the tare, smooths, lays out
     * and paints, then invalidates itself so drawing never stops. The tare survives restarts
     * through the bubble_level_calibrate preferences.
     */
    class LevelView extends View implements SensorEventListener {
        private Sensor accelerometer;
        private Bitmap bgRight;
        private Bitmap bgLevel;
        private Bitmap bgLevelRotated;
        private Bitmap centerIcon;
        private Bitmap horizontalIcon;
        private Bitmap horizontalIconRotated;
        private Bitmap bubbleInner;
        private Bitmap bubbleMarker;
        private Bitmap textBackground;
        private Bitmap bubbleMarkerRotated;
        private Bitmap edgeMarker;
        private Bitmap bubbleHead;
        private Bitmap edgeMarkerRotated90;
        private Bitmap edgeMarkerRotated180;
        private Bitmap edgeMarkerRotated270;
        private Bitmap bubbleHeadRotated;
        /**
         * tiltX and tiltY hold raw sensor tilt, tareX and tareY are subtracted from it in onDraw,
         * and smoothX and smoothY trail the tared tilt. A smoothed value of exactly 0 is re-seeded
         * from the current tilt on the next frame.
         */
        private float smoothX, smoothY, tiltX, tiltY, tareX, tareY;
        TextPaint textPaint = new TextPaint();
        Rect textBounds = new Rect();
        Matrix matrix;
        /**
         * Sets up the text paint, reads the saved tare, decodes the theme's bitmaps and builds
         * rotated copies, then scales the activity's gain fields to the decoded background size.
         */
        public LevelView(Context context) {
            super(context);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(StatusBarUtils.dpToPx(18.0f, MainActivity.this));
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(getResources().getColor(R.color.white));
            try {
                textPaint.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            matrix = new Matrix();
            sensorReady = false;
            xFrozen = false;
            centered = false;
            smoothX = 0f;
            smoothY = 0f;
            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER);
            }
            // Same file and keys that saveTare writes; both values default to 0 before any
            // calibration.
            SharedPreferences prefs =
                    getSharedPreferences("bubble_level_calibrate", Context.MODE_PRIVATE);
            tareX = prefs.getFloat("XTare", 0f);
            tareY = prefs.getFloat("YTare", 0f);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            // Holds a 90-degree rotation for the vial, icon and marker copies; it is later changed
            // to 180 and 270 degrees for the edge markers.
            Matrix m = new Matrix();
            m.setRotate(90f);
            // getTheme must return 1, 2 or 3. Any other value leaves the bitmaps null, and
            // the edge marker rotation below fails.
            if (PreferenceStore.getTheme(MainActivity.this) == 1) {
                calibrateImage.setImageResource(R.drawable.bg_le_1);
                bgRight = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_r_1, o
                );
                bgLevel = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_1, o
                );
                bgLevelRotated = Bitmap.createBitmap(bgLevel, 0, 0, bgLevel.getWidth(), bgLevel.getHeight(), m, false);
                centerIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_gcenter, o
                );
                horizontalIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_horizontal, o
                );
                horizontalIconRotated = Bitmap.createBitmap(horizontalIcon, 0, 0, horizontalIcon.getWidth(), horizontalIcon.getHeight(), m, false);
                bubbleInner = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bu_int, o
                );
                bubbleMarker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_ma_2, o
                );
                textBackground = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_text, o
                );
                bubbleMarkerRotated = Bitmap.createBitmap(bubbleMarker, 0, 0, bubbleMarker.getWidth(), bubbleMarker.getHeight(), m, false);
                edgeMarker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_ma_1, o
                );
                bubbleHead = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bu_he, o
                );
            } else if (PreferenceStore.getTheme(MainActivity.this) == 2) {
                calibrateImage.setImageResource(R.drawable.bg_le_2);
                bgRight = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_r_2, o
                );
                bgLevel = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_2, o
                );
                bgLevelRotated = Bitmap.createBitmap(bgLevel, 0, 0, bgLevel.getWidth(), bgLevel.getHeight(), m, false);
                centerIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_gcenter, o
                );
                horizontalIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_horizontal, o
                );
                horizontalIconRotated = Bitmap.createBitmap(horizontalIcon, 0, 0, horizontalIcon.getWidth(), horizontalIcon.getHeight(), m, false);
                bubbleInner = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bu_int, o
                );
                bubbleMarker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_ma_2, o
                );
                textBackground = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_text, o
                );
                bubbleMarkerRotated = Bitmap.createBitmap(bubbleMarker, 0, 0, bubbleMarker.getWidth(), bubbleMarker.getHeight(), m, false);
                edgeMarker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_ma_1, o
                );
                bubbleHead = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bu_he, o
                );
            } else if (PreferenceStore.getTheme(MainActivity.this) == 3) {
                calibrateImage.setImageResource(R.drawable.bg_le_3);
                bgRight = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_r_3, o
                );
                bgLevel = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_3, o
                );
                bgLevelRotated = Bitmap.createBitmap(bgLevel, 0, 0, bgLevel.getWidth(), bgLevel.getHeight(), m, false);
                centerIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_gcenter, o
                );
                horizontalIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_horizontal, o
                );
                horizontalIconRotated = Bitmap.createBitmap(horizontalIcon, 0, 0, horizontalIcon.getWidth(), horizontalIcon.getHeight(), m, false);
                bubbleInner = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bu_int, o
                );
                bubbleMarker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_ma_2, o
                );
                textBackground = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_text, o
                );
                bubbleMarkerRotated = Bitmap.createBitmap(bubbleMarker, 0, 0, bubbleMarker.getWidth(), bubbleMarker.getHeight(), m, false);
                edgeMarker = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_ma_1, o
                );
                bubbleHead = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bu_he, o
                );
            }

            // The rotated edge-marker copies are drawn at the right (90), bottom (180) and left
            // (270) edges of the vials.
            edgeMarkerRotated90 = Bitmap.createBitmap(edgeMarker, 0, 0, edgeMarker.getWidth(), edgeMarker.getHeight(), m, false);
            m.setRotate(180);
            edgeMarkerRotated180 = Bitmap.createBitmap(edgeMarker, 0, 0, edgeMarker.getWidth(), edgeMarker.getHeight(), m, false);
            m.setRotate(270);
            edgeMarkerRotated270 = Bitmap.createBitmap(edgeMarker, 0, 0, edgeMarker.getWidth(), edgeMarker.getHeight(), m, false);
            // Scale the gains to the size of the loaded background image
            final float baseResolution = 330f;
            // Example: a 495 by 330 background gives xratio 1.5 and yratio 1.0, so xGain becomes
            // 30 and xRatio 25.5 while the Y values stay at 20 and 17.
            final float xratio = bgRight.getWidth() / baseResolution;
            final float yratio = bgRight.getHeight() / baseResolution;

            xGain *= xratio;
            yGain *= yratio;
            xRatio*=xratio;
            yRatio*=yratio;
            // m still holds 270 degrees here; onDraw rebuilds this copy at the current angle on
            // every strong-tilt frame.
            bubbleHeadRotated = Bitmap.createBitmap(bubbleHead, 0, 0, bubbleHead.getWidth(), bubbleHead.getHeight(), m, false);
        }

        /**
         * Clears the tare in memory only; callers follow this with saveTare to persist it.
         */
        public void resetTare() {
            tareX = 0f;
            tareY = 0f;
        }

        /**
         * Uses the raw, unsmoothed tilt, so if X reads 0.3 at this moment that becomes the new
         * zero and onDraw later shows X tilt minus 0.3.
         */
        public void setTareFromTilt() {
            tareX = tiltX;
            tareY = tiltY;
        }

        /**
         * commit writes synchronously on the calling thread; the null checks only skip the write.
         */
        public void saveTare() {

            SharedPreferences prefs =
                    getSharedPreferences("bubble_level_calibrate", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putFloat("XTare", tareX);
                    editor.putFloat("YTare", tareY);
                    editor.commit();
                }
            }
        }

        /**
         * Registers at UI rate; with no accelerometer it registers nothing, and the tilt keeps its
         * last values, which start at 0.
         */
        public void startSensing() {
            if (sensorManager != null
                    && accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }

        /**
         * Unregisters this listener from every sensor it was registered for.
         */
        public void stopSensing() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }

        /**
         * Per frame: subtract the tare, smooth, derive the layout from the canvas and bitmap
         * sizes, paint backgrounds and readouts, paint either the normal bubble and markers or the
         * strong-tilt head and edge markers, then paint the overlay icons.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // These locals shadow the fields with tared values; all code below uses them, while
            // the fields keep raw sensor tilt.
            final float tiltX = this.tiltX - this.tareX;
            final float tiltY = this.tiltY - this.tareY;

            // Canvas size; the layout centres horizontally on xMax and vertically on yMax.
            final float xMax = canvas.getWidth();
            final float yMax = canvas.getHeight();
            // rightWidth takes bgRight's height and rightHeight takes its width, and the layout
            // below uses them in that sense.
            final float rightWidth = bgRight.getHeight();
            final float rightHeight = bgRight.getWidth();
            final float levelWidth = bgLevel.getWidth();
            final float levelHeight = bgLevel.getHeight();
            final float bubbleHeight = this.bubbleInner.getHeight();
            final float bubbleMarkerHeight = bubbleMarker.getHeight();
            final float bubbleMarkerWidth = bubbleMarker.getWidth();
            final float edgeMarkerWidth = edgeMarker.getWidth();
            final float edgeMarkerHeight = edgeMarker.getHeight();
            // Gap between the round level and the vertical vial: levelWidth minus rightWidth minus
            // levelHeight, e.g. 600 - 400 - 120 = 80, or 5 when the result is negative.
            final float spaceY = (levelWidth - rightWidth) - levelHeight < 0 ? 5 : levelWidth - rightWidth - levelHeight;
            // Extra gap from dimens between the horizontal vial and the round level.
            final float diskMarginTop = getResources().getDimension(R.dimen.disk_margin_top);
            // Horizontal text inset of one seventeenth of the text box width, by integer division,
            // e.g. 340 gives 20.
            final float textSpaceX = textBackground.getWidth() / 17;
            // Gap between the round level and the text box, computed the same way with the text
            // box height, or 1 when the result is negative.
            final float textSpaceY = levelWidth - rightWidth - this.textBackground.getHeight() < 0 ? 1 : levelWidth - rightWidth - textBackground.getHeight();
            // Centres a stack two vial heights plus one vial length tall, e.g. yMax 1600,
            // levelHeight 120 and levelWidth 600 give 800 - 420 = 380.
            final float topY = yMax / 2 - (levelHeight * 2 + levelWidth) / 2;
            // 0 marks an unseeded value, so the first frame starts smoothing at the current tilt
            // instead of easing in from 0.
            if (smoothX == 0f) {
                smoothX = tiltX;
            }

            if (smoothY == 0f) {
                smoothY = tiltY;
            }


            // Moves a sixth of the way toward the tared tilt when the gap is at least 0.01, e.g.
            // smooth 0.6 toward 1.2 becomes 0.7; smaller gaps leave the value unchanged. After the
            // first line acts the gap keeps its sign, so at most one line of each pair changes the
            // value.
            smoothX = (tiltX - smoothX >= 0.01) ? smoothX + (tiltX - smoothX) / 6 : smoothX;
            smoothX = (tiltX - smoothX <= -0.01) ? smoothX + (tiltX - smoothX) / 6 : smoothX;
            smoothY = (tiltY - smoothY >= 0.01) ? smoothY + (tiltY - smoothY) / 6 : smoothY;
            smoothY = (tiltY - smoothY <= -0.01) ? smoothY + (tiltY - smoothY) / 6 : smoothY;

            // Reading scale: smoothed tilt 1.0 gives 6.164 here, which is shown as 6.2.
            final float thetaX = smoothX * tiltGain;
            final float thetaY = tiltGain * smoothY;

            // Layout: the horizontal vial sits at topY, the round level below it at roundLevelY,
            // the vertical vial to the right of the round level at verticalVialX, and the text box
            // under the round level.
            float leftX = (xMax / 2) - (levelWidth / 2);
            float roundLevelY = diskMarginTop + levelHeight + topY;
            float verticalVialX = leftX + rightHeight + spaceY;

            // left and top put the inner bubble at the round level's centre; the BM_ and HM_
            // values put the vertical and horizontal vial markers at their vials' centres before
            // tilt offsets are added.
            float left = leftX + rightHeight / 2 - bubbleHeight / 2;
            float top = roundLevelY + rightHeight / 2 - bubbleHeight / 2;
            float BM_XPos = verticalVialX + levelHeight / 2 - bubbleMarkerHeight / 2;
            float BM_YPos = roundLevelY + levelWidth / 2 - bubbleMarkerWidth / 2;
            float HM_XPos = leftX + levelWidth / 2 - bubbleMarkerWidth / 2;
            float HM_YPos = topY + (levelHeight / 2 - bubbleMarkerHeight / 2);


            // Centre position of the rotated bubble head, used only on strong tilt.
            float rot_x = leftX + rightHeight / 2 - bubbleHeadRotated.getWidth() / 2;
            float rot_y = roundLevelY + rightHeight / 2 - bubbleHeadRotated.getHeight() / 2;
            float rot_angle = 0;
            // The bubble starts at the smoothed tilt and is replaced below if it leaves the
            // circle.
            float bubbleX = smoothX;
            float bubbleY = smoothY;
            // Keep the bubble inside the circle of the round level
            if ((smoothX * smoothX + smoothY * smoothY) > 46.24f) {

                // 46.24 is 6.8 squared. Beyond that radius the bubble is placed at radius 7 in the
                // same direction, e.g. smoothX 6 and smoothY 4 give th 0.588 rad, bubble (5.82,
                // 3.88) and rot_angle 33.7 degrees. atan covers only -90 to 90 degrees, so
                // negative X adds pi to reach the left half.
                double th = Math.atan(smoothY / smoothX);
                if (smoothX < 0) {
                    th += Math.PI;
                }
                bubbleY = (float) Math.sin(th) * 7.0f;
                bubbleX = (float) Math.cos(th) * 7.0f;
                rot_angle = (float) (th * 180. / Math.PI);
            }
            canvas.drawBitmap(bgRight, leftX, roundLevelY, null);
            canvas.drawBitmap(bgLevelRotated, verticalVialX, roundLevelY, null);

            canvas.drawBitmap(bgLevel, leftX, topY, null);
            canvas.drawBitmap(textBackground, leftX, roundLevelY + rightWidth + textSpaceY, null);

            // Text size follows the text box, e.g. a 90-pixel-high box gives size 50.
            textPaint.setTextSize((float) (textBackground.getHeight() / 1.8));

            // A readout is drawn only for values strictly between -46 and 46, rounded to the
            // nearest 0.2: 6.164 gives round(30.82) = 31, times 2 is 62, and divided by 10 is 6.2.
            if (thetaY < 46 && thetaY > -46) {
                float valueAxisY = Math.round(thetaY * 5) * 2 / 10f;
                // Locale formatting with at least one fraction digit, so 6 prints as 6.0 with the
                // device's decimal separator.
                NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
                format.setMinimumFractionDigits(1);
                String number = format.format(valueAxisY);
                String stringValue = getResources().getString(R.string.coordinate_y, number);
                textPaint.getTextBounds(stringValue, 0, stringValue.length(), textBounds);
                // The Y readout starts at the text box's horizontal middle plus textSpaceX and the
                // X readout below at its left edge plus textSpaceX; both baselines sit at 70
                // percent of the box height.
                canvas.drawText(stringValue, textBackground.getWidth() / 2 + leftX + textSpaceX, roundLevelY + rightWidth + textSpaceY + textBackground.getHeight() * 0.7f, textPaint);
            }
            if (thetaX < 46 && thetaX > -46) {
                float valueAxisX = Math.round(thetaX * 5) * 2 / 10f;
                NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
                format.setMinimumFractionDigits(1);
                String number = format.format(valueAxisX);
                String stringValue = getResources().getString(R.string.coordinate_x, number);
                textPaint.getTextBounds(stringValue, 0, stringValue.length(), textBounds);
                canvas.drawText(stringValue, leftX + textSpaceX, textSpaceY + roundLevelY + rightWidth + textBackground.getHeight() * 0.7f, textPaint);
            }


            // Same 0.2 rounding as the readouts; xFrozen forces the X part to 0.
            final float roundedX = (!xFrozen) ? Math.round(thetaX * 5) * 2 / 10f : 0;
            final float roundedY = Math.round(5 * thetaY) * 2 / 10f;
            if (!centered &&
                    ((roundedX == 0 && roundedY == 0) ||
                            (roundedX == 0 && (roundedY > 45 || roundedY < -45)) ||
                            (roundedY == 0 && (roundedX > 45 || roundedX < -45))
                    )) {
                centered = true;
            }
            if (centered &&
                    ((roundedX == 0 && roundedY == 0) ||
                            (roundedY < 45 && roundedY > -45 && roundedX < 45 && roundedX > -45) ||
                            (roundedX != 0 && (roundedY > 45 || roundedY < -45)) ||
                            (roundedY != 0 && (roundedX > 45 || roundedX < -45))
                    )) {
                centered = false;
            }


            // Normal drawing applies while the two readings' magnitudes sum to less than 58, e.g.
            // 30 and 20 give 50; 40 and 25 give 65 and take the strong-tilt branch.
            if (Math.abs(thetaX) + Math.abs(thetaY) < 58) {
                // Screen Y grows downward, so the Y offsets are subtracted and positive Y tilt
                // moves the bubble and vertical marker up. The round bubble uses the clamped
                // bubbleX and bubbleY, while the vial markers use the unclamped smoothed values.
                canvas.drawBitmap(this.bubbleInner, xRatio * bubbleX + left, top - yRatio * bubbleY, null);
                canvas.drawBitmap(bubbleMarkerRotated, BM_XPos, BM_YPos - yGain * smoothY, null);
                canvas.drawBitmap(bubbleMarker, xGain * smoothX + HM_XPos, HM_YPos, null);
            } else {
                // Strong tilt: rotated bubble head and markers at the edges of the vials
                matrix.reset();
                // 360 minus the angle flips its direction for the canvas, whose Y axis points
                // down, and 90 is added, e.g. 33.7 becomes 326.3 and the head is rotated 416.3,
                // the same as 56.3 degrees. Inside the radius rot_angle stays 0, giving 90
                // degrees.
                rot_angle = 360 - rot_angle;
                matrix.setRotate(rot_angle + 90);
                // Creates a new bitmap on every strong-tilt frame, replacing the copy built in the
                // constructor.
                bubbleHeadRotated = Bitmap.createBitmap(bubbleHead, 0, 0, bubbleHead.getWidth(), bubbleHead.getHeight(), matrix, false);
                canvas.drawBitmap(bubbleHeadRotated, xRatio * bubbleX + rot_x, rot_y - yRatio * bubbleY, null);

                // Exactly one quadrant flag and one side flag end up set. Example: with X 30 and Y
                // 50, Y is outside ±46 and positive, which sets quadrant 1 (the vertical vial's
                // top end); X is inside and Y is at least 0, which sets side 1 (the horizontal
                // vial's top edge at the marker).
                for (int idx = 0; idx < 4; ++idx) {
                    sideTriggered[idx] = false;
                    quadrantTriggered[idx] = false;
                }
                if (thetaY <= 46 && thetaY >= -46 && thetaX >= 0) {
                    quadrantTriggered[0] = true;
                } else if (thetaY <= 46 && thetaY >= -46 && thetaX <= 0) {
                    quadrantTriggered[2] = true;
                } else if (thetaY > 0) {
                    quadrantTriggered[1] = true;
                } else {
                    quadrantTriggered[3] = true;
                }
                if (thetaX <= 46 && thetaX >= -46 && thetaY >= 0) {
                    sideTriggered[1] = true;
                } else if (thetaX <= 46 && thetaX >= -46 && thetaY <= 0) {
                    sideTriggered[3] = true;
                } else if (thetaX > 0) {
                    sideTriggered[0] = true;
                } else {
                    sideTriggered[2] = true;
                }
                if (quadrantTriggered[0]) {
                    canvas.drawBitmap(edgeMarkerRotated90,
                            verticalVialX + levelHeight - edgeMarkerHeight,
                            BM_YPos - yGain * smoothY, null);
                }
                if (quadrantTriggered[1]) {
                    canvas.drawBitmap(edgeMarker,
                            verticalVialX + levelHeight / 2 - edgeMarkerWidth / 2,
                            roundLevelY, null);
                }
                if (quadrantTriggered[2]) {
                    canvas.drawBitmap(edgeMarkerRotated270,
                            verticalVialX, BM_YPos - yGain * smoothY, null);
                }
                if (quadrantTriggered[3]) {
                    canvas.drawBitmap(edgeMarkerRotated180,
                            verticalVialX + levelHeight / 2 - edgeMarkerWidth / 2,
                            roundLevelY + levelWidth - edgeMarkerHeight, null);
                }
                if (sideTriggered[0]) {
                    canvas.drawBitmap(edgeMarkerRotated90,
                            leftX + levelWidth - edgeMarkerHeight,
                            levelHeight / 2 + topY - edgeMarkerWidth / 2, null);
                }
                if (sideTriggered[1]) {
                    canvas.drawBitmap(edgeMarker,
                            xGain * smoothX + HM_XPos, topY, null);
                }
                if (sideTriggered[2]) {
                    canvas.drawBitmap(edgeMarkerRotated270,
                            leftX, levelHeight / 2 + topY - edgeMarkerWidth / 2, null);
                }
                if (sideTriggered[3]) {
                    canvas.drawBitmap(edgeMarkerRotated180,
                            xGain * smoothX + HM_XPos,
                            topY + levelHeight - edgeMarkerHeight, null);
                }
            }

            // The overlay icons are drawn last so they sit above the bubble and markers.
            canvas.drawBitmap(centerIcon, leftX, roundLevelY, null);
            canvas.drawBitmap(horizontalIconRotated, verticalVialX + 1, roundLevelY, null);
            canvas.drawBitmap(horizontalIcon, leftX, topY - 1, null);

            // Requests the next frame at once, so onDraw runs continuously and smoothing keeps
            // converging even when no sensor event arrives.
            invalidate();
        }

        /**
         * Only stores the remapped raw tilt, which the next onDraw picks up; events from other
         * sensor types are ignored.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            final boolean wasReady = sensorReady;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (display != null) {
                    // Remaps the accelerometer axes so that X and Y follow the screen as it is
                    // currently rotated. The first three rotations have their own case, and the
                    // default branch covers the last one.
                    switch (display.getOrientation()) {
                        case Surface.ROTATION_0:
                            tiltX = event.values[0];
                            tiltY = event.values[1];
                            break;

                        case Surface.ROTATION_90:
                            tiltX = -event.values[1];
                            tiltY = event.values[0];
                            break;

                        case Surface.ROTATION_180:
                            tiltX = -event.values[0];
                            tiltY = -event.values[1];
                            break;

                        default:
                            tiltX = event.values[1];
                            tiltY = -event.values[0];
                            break;
                    }
                } else {
                    // Without a display the tilt is pinned to zero, so the level draws as flat.
                    tiltX = 0;
                    tiltY = 0;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Opens the screen or action for the chosen drawer item, then closes the drawer and reports
     * the item handled whatever the id. Rate-us is tested in its own if, but since the ids differ,
     * at most one action runs.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_rate_us) {
            startActivity(new Intent(MainActivity.this, RateActivity.class));
        }
        if (id == R.id.nav_more) {
            startActivity(new Intent(this, MoreActivity.class));
        } else if (id == R.id.nav_feedback) {
            StatusBarUtils.sendFeedback(this);
        } else if (id == R.id.nav_policy) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.nav_share) {
            StatusBarUtils.shareApp(this);
        } else if (id == R.id.nav_RemoveAds) {
            purchaseRemoveAds();
        } else if (id == R.id.nav_vip) {
            startActivity(new Intent(this, VipActivity.class).putExtra("id",true));
        } else if (id == R.id.nav_update) {
            try {
                // A throw while starting the update check is printed and the drawer still closes.
                new UpdateChecker(this, true).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Dismisses a showing progress dialog, from the theme restart or the reward wait, so it is not
     * left on a destroyed window. Then it calls billingHelper.f() and unregisters the exit
     * receiver; these two share one try, so a throw from the first skips the second.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception f) {
                f.printStackTrace();
                return;
            }
        }
        try {
            if (billingHelper != null) {
                billingHelper.f();
            }
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shared by the theme restart and the rewarded-video wait; whichever assigned it last is the
     * one that later code dismisses.
     */
    ProgressDialog progressDialog;
    /**
     * Rewarded video instance, which the 15-second timeout destroys if it has not loaded by then.
     */
    RewardedVideoAd rewardedVideoAd;

    /**
     * Offline, this only shows a toast. Online, it loads the VIDEO_G rewarded video using the same
     * consent rules as the interstitials, shows a non-cancelable wait dialog and starts a
     * 15-second timeout. Once loaded the video is shown and the dialog dropped; the reward adds 1
     * to 20 gems.
     */
    private void showRewardedVideo() {
        try {
            if (StatusBarUtils.isNetworkAvailable(this)) {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        try {
                            Random random = new Random();
                            // nextInt(20) gives 0 to 19, so the reward is 1 to 20 gems.
                            int value = random.nextInt(20) + 1;
                            PreferenceStore.setTapCount(MainActivity.this,PreferenceStore.getTapCount(MainActivity.this)+value);
                            gemsText.setText(""+PreferenceStore.getTapCount(MainActivity.this));
                            Toast.makeText(MainActivity.this, "You receipted " + value + " gems!", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {

                    }

                    // On load failure the Unity Ads VIDEO_UNI placement is shown when ready, and
                    // gems are added right after show is called, with no completion callback;
                    // otherwise a failure toast is shown.
                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        try {
                            if (UnityAds.isInitialized()) {
                                if (UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                                    UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                                    try {
                                        Random random = new Random();
                                        int value = random.nextInt(20) + 1;
                                        PreferenceStore.setTapCount(MainActivity.this,PreferenceStore.getTapCount(MainActivity.this)+value);
                                        gemsText.setText(""+PreferenceStore.getTapCount(MainActivity.this));
                                        Toast.makeText(MainActivity.this, "You receipted " + value + " gems!", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returning here skips the failure toast below.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(MainActivity.this, "Loading video failed, please try again later", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // The video is shown as soon as it loads; the timeout later finds the
                        // dialog gone and shows no toast.
                        if (rewardedVideoAd != null) {
                            if (rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                            }
                        }
                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        // Logs a video-view event tagged with this activity's class name.
                        AnalyticsTracker.logEvent(MainActivity.this,
                                "ads_view_video_gg",
                                "position",
                                MainActivity.this.getClass().getSimpleName());
                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }
                });
                AdRequest adRequest;

                if (!ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                        && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                ) {
                    Bundle extras = AdManager.createNonPersonalizedAdsBundle();
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), adRequest);
                try {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setIcon(R.drawable.ic_gift);
                    progressDialog.setTitle("Gift for you");
                    progressDialog.setMessage("Please wait, the Ad is loaded...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After 15 seconds an unloaded ad is destroyed, and a wait dialog that is still
                // showing is dismissed with the failure toast. If loading or failure already
                // dismissed the dialog, no toast appears.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (rewardedVideoAd != null) {
                                if (!rewardedVideoAd.isLoaded()) {
                                    rewardedVideoAd.destroy(MainActivity.this);
                                }
                            }
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MainActivity.this, "Loading video failed, please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 15000);
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable offer dialog with a native ad; Ok calls showRewardedVideo and then dismisses,
     * and Cancel only dismisses.
     */
    private void showGiftDialog() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
        myDialog.setIcon(R.drawable.ic_gift);
        myDialog.setTitle("Gift for you");
        myDialog.setMessage("Would you like to see video ads to get maximum free 20 gems?");
        LayoutInflater myInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = myInflater.inflate(R.layout.dia_gift, null);
        LinearLayout lnNativeGift = myView.findViewById(R.id.lnNative);
        AdManager.loadRandomNativeAd(lnNativeGift, MainActivity.this, true);

        myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showRewardedVideo();
                dialog.dismiss();
            }
        });
        myDialog.setView(myView);
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /**
     * Builds the calibration dialog from dialog_cali with Set, Reset and Cancel buttons. The
     * listeners dismiss through the dialog field, which is assigned from create() before show(),
     * so it is set by the time a button can be tapped. Set and Reset persist the tare at once, and
     * the view applies it from its next frame.
     */
    private void showCalibrateDialog() {
        try {
            AlertDialog.Builder myDialog = new AlertDialog.Builder(this);

            LayoutInflater myInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = myInflater.inflate(R.layout.dialog_cali, null);
            LinearLayout lnNativeCalibrate = myView.findViewById(R.id.lnNative);
            AdManager.loadRandomNativeAd(lnNativeCalibrate, MainActivity.this, true);

            Button set = myView.findViewById(R.id.btSet);
            Button reset = myView.findViewById(R.id.btReset);
            Button cancel = myView.findViewById(R.id.btCancel);
            set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    levelView.setTareFromTilt();
                    levelView.saveTare();
                    dialog.dismiss();
                }
            });
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    levelView.resetTare();
                    levelView.saveTare();
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            myDialog.setTitle(R.string.calibrate);
            myDialog.setIcon(R.drawable.icon);
            myDialog.setView(myView);
            myDialog.setCancelable(false);
            dialog = myDialog.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
