/*
 * Sets up the app process when it starts, with each stage in its own try block so that a failure
 * in one does not stop the next. It initializes the mobile ads SDK, turns on automatic push
 * messaging setup and subscribes the device to the "all" topic. It then stores the remote config
 * instance in RemoteConfigHolder, sets its defaults from the level_setting XML resource and starts
 * a fetch. Only after a successful fetch and activation does it copy two remote values into
 * PreferenceStore, so on failure the preferences keep whatever they held before.
 */
package com.ellera.bubblelevel;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ellera.bubblelevel.utils.PreferenceStore;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class EnableMultiDex extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            MobileAds.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Stored in the shared holder before the fetch starts, because the completion
            // callbacks and the apply methods read the instance back through RemoteConfigHolder
            // rather than through this local variable.
            RemoteConfigHolder.getInstance().setRemoteConfig(remoteConfig);
            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
            remoteConfig.setDefaultsAsync(R.xml.level_setting);
            // The argument is the cache expiration in seconds, so a fetch within an hour of the
            // last successful one is answered from the cached values instead of the network.
            remoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // A failed fetch skips activation and both apply calls entirely.
                    if (task.isSuccessful()) {
                        // The apply calls wait for the fetched values to become active.
                        RemoteConfigHolder.getInstance().getRemoteConfig().activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> activated) {
                                // Runs whether activate reported true or false; false only means
                                // no newer values were made active, so reads still return the
                                // active values or the XML defaults.
                                applyAdxConfig();
                                applyMoreGameConfig();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void applyAdxConfig() {
        try {
            // The long is cast to int, so only values within the int range keep their meaning;
            // larger ones wrap around.
            long adxValue = RemoteConfigHolder.getInstance().getRemoteConfig().getLong("config_gg_adx");
            PreferenceStore.setRandomThreshold(EnableMultiDex.this, (int) adxValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyMoreGameConfig() {
        try {
            String moreGameValue = RemoteConfigHolder.getInstance().getRemoteConfig().getString("config_moregame");
            if (moreGameValue.equals("false")) {
                PreferenceStore.setMoreGameUrl(EnableMultiDex.this, "false");
            } else {
                PreferenceStore.setMoreGameUrl(EnableMultiDex.this, moreGameValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
