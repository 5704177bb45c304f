/*
 * Shows an upgrade screen with two ways to unlock. One is a purchase started through billingClient
 * once its d() callback has set billingReady; the other is a local exchange that needs a stored
 * tap count of at least 888. Both success paths set the same two preference flags, add 100 to the
 * tap count, finish this screen and start MainActivity. Leaving is blocked for the first 2
 * seconds. After that, back either returns to the caller or restarts MainActivity, depending on
 * the "id" extra, and shows an ad when one is ready.
 */
package com.ellera.bubblelevel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.b.a.a.a.c_2;
import c.b.a.a.a.i;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.AdManager;
import com.ellera.bubblelevel.utils.PreferenceStore;
import com.ellera.bubblelevel.utils.StatusBarUtils;
import com.unity3d.ads.UnityAds;

/**
 * Subscription activity
 */
public class VipActivity extends Activity implements c_2.c_3 {

    TextView restoreSubText, priceText;
    ProgressDialog progressDialog;
    ImageView closeButton;
    private c_2 billingClient;
    private Button startTrialButton, gemsTrialButton;
    /**
     * Stays false until d() runs; while it is false the start-trial button shows a toast instead
     * of starting a purchase.
     */
    private boolean billingReady = false;

    /**
     * delayElapsed gates onBackPressed and turns true 2 seconds after onCreate. returnToCaller
     * comes from the boolean "id" extra and keeps its false default when that extra is absent.
     */
    boolean returnToCaller = false, delayElapsed = false;

    /**
     * initializing subscription
     */
    @Override
    public void d() {
        // The flag is set before the price lookup, so if the lookup throws and is caught below,
        // purchases stay enabled and only the label keeps its layout text. On success the label
        // shows the field p of billingClient.b(...) for the subscription id, followed by "/Month".
        billingReady = true;
        try {
            String dollars = billingClient.b(getString(R.string.ID_SUBSCRIPTION)).p;
            priceText.setText(dollars + "/Month");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * billingClient gets the first chance at the result; the default handling runs only when its
     * a(...) returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingClient.a(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Nothing happens until delayElapsed is true, so both the system back key and the close
        // button do nothing for the first 2 seconds. Any exception from the ad or navigation calls
        // is printed and swallowed.
        try {
            if (delayElapsed) {
                if (returnToCaller) {
                    finish();

                    // MainActivity's interstitial is tried first. The Unity placement is shown
                    // only when that returns false and Unity Ads is both initialized and ready for
                    // INTER_UNI.
                    if (!MainActivity.showInterstitialIfLoaded()) {
                        // First, check if Unity Ads is initialized and ready
                        if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            // Then, show the ad for the placement
                            UnityAds.show(this, getString(R.string.INTER_UNI));
                        }
                    }
                } else {
                    // This branch is taken when the screen was not opened with a true "id" extra.
                    // It shows a loading dialog, starts a new MainActivity, and prefers
                    // SplashActivity's app-open ad over the Unity interstitial.
                    showLoadingDialog();

                    startActivity(new Intent(this, MainActivity.class));

                    if (SplashActivity.appOpenAd != null) {
                        SplashActivity.appOpenAd.show(this, SplashActivity.fullScreenCallback);
                    } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        // Then, show the ad for the placement
                        UnityAds.show(this, getString(R.string.INTER_UNI));
                    }

                    // The loading dialog opened above is closed again in onDestroy, which this
                    // finish leads to.
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // requestWindowFeature has to come before setContentView, so these calls stay ahead of
            // the layout. A failure here only costs the fullscreen setup, and the rest of onCreate
            // still runs.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_vip);

        StatusBarUtils.setStatusBarColor(VipActivity.this, R.color.status_bar);

        startTrialButton = findViewById(R.id.bt_start_free_trial);
        gemsTrialButton = findViewById(R.id.bt_start_free_trial_gems);
        closeButton = findViewById(R.id.bt_close_free_trial);
        priceText = findViewById(R.id.tvPrice);

        AdManager.loadBannerAd(this.findViewById(R.id.lnNative), this, true);


        try {
            delayElapsed = false;
            if (this.getIntent().hasExtra("id")) {
                returnToCaller = this.getIntent().getBooleanExtra("id", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The close button starts hidden. The runnable posted on the main thread's Handler shows
        // it and sets delayElapsed after 2000 ms, so both become usable at the same moment.
        closeButton.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                delayElapsed = true;
                closeButton.setVisibility(View.VISIBLE);
            }
        }, 2000);

        // The activity registers itself as the c_2.c_3 listener, so d(), a(...) and b() below
        // receive the client's callbacks; c() is called right after the client is created.
        billingClient = c_2.a(this, getString(R.string.BASE64), this);
        billingClient.c();


        startTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingReady) {
                    billingClient.a(VipActivity.this, getString(R.string.ID_SUBSCRIPTION));
                } else {
                    Toast.makeText(VipActivity.this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
                }
            }
        });

        gemsTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int gems = PreferenceStore.getTapCount(VipActivity.this);
                // The gem count is the stored tap count: 887 shows the not-enough toast, while 888
                // or more unlocks.
                if (gems < 888){
                    Toast.makeText(VipActivity.this, "you don't have enough gems!", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(VipActivity.this, "Thanks for your Purchased!", Toast.LENGTH_SHORT).show();
                    // These are the same unlock steps as in a(String, i): both flags are set true
                    // and the tap count rises by 100 before this screen finishes and MainActivity
                    // starts.
                    PreferenceStore.setOptionEnabled(VipActivity.this, true);
                    PreferenceStore.setFlagSet(VipActivity.this, true);
                    PreferenceStore.setTapCount(VipActivity.this, PreferenceStore.getTapCount(VipActivity.this) + 100);

                    finish();
                    startActivity(new Intent(VipActivity.this, MainActivity.class));
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restoreSubText = findViewById(R.id.tvRestoreSub);
        // Tapping the restore text opens the store's subscription management page for this app.
        restoreSubText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSubscriptions(VipActivity.this.getPackageName());
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            // Closes any loading dialog left open by onBackPressed, so it does not outlive its
            // window.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The null check covers a destroy that happens before onCreate has created the client.
        if (billingClient != null) {
            billingClient.f();
        }
        super.onDestroy();

    }

    public void openSubscriptions(String packageName) {
        // The URL carries the subscription id as the sku parameter and the given package name, and
        // is opened with an ACTION_VIEW intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + getString(R.string.ID_SUBSCRIPTION) + "&package=" + packageName)));
    }

    private void showLoadingDialog() {
        try {
            // The dialog is kept in progressDialog so onDestroy can close it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIcon(R.drawable.icon);
            progressDialog.setTitle("Loading data...");
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will be called when subscription or purchase was successful.
     *
     * @param productId id to the purchased product
     * @param details   the product details
     */
    @Override
    public void a(String productId, i details) {
        // Both arguments are ignored, so every call unlocks in the same way as the gems path. The
        // try keeps a failing preference write or navigation step from crashing the callback.
        try {
            Toast.makeText(this, "Thanks for your Purchased!", Toast.LENGTH_SHORT).show();
            PreferenceStore.setOptionEnabled(this, true);
            PreferenceStore.setFlagSet(this, true);
            PreferenceStore.setTapCount(this, PreferenceStore.getTapCount(this) + 100);

            this.finish();
            startActivity(new Intent(this, MainActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void a(int errorCode, Throwable error) {
        // errorCode and error are not inspected. One generic toast is shown and the screen stays
        // open.
        Toast.makeText(this, "Unable to process billing", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void b() {

    }

}
