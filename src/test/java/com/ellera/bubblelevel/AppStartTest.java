/*
 * Starts the Application under Robolectric and checks what its start leaves behind: stored
 * remote-config values, a subscription to the "all" topic and an initialized ads SDK. A second
 * start with no Firebase context must still initialize ads and leave stored values untouched.
 */
package com.ellera.bubblelevel;

import static com.ellera.bubblelevel.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ellera.bubblelevel.utils.PreferenceStore;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartAppliesRemoteConfigSubscribesToAllAndStartsTheAdsSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper lets work posted during startup finish before the stored values
        // are read.
        idle();
        assertEquals(50, PreferenceStore.getRandomThreshold(app));
        assertEquals("https://play.google.com/store/apps/category/GAME", PreferenceStore.getMoreGameUrl(app));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all"));
        assertSame(app, MobileAds.initializedWith);
    }

    @Test
    public void withoutFirebaseTheAppStillStartsAndStartsTheAdsSdk() {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        PreferenceStore.setRandomThreshold(app, 7);
        // Clearing the provider's context makes the fresh Application start with no Firebase
        // context.
        FirebaseInitProvider.appContext = null;

        // attachBaseContext runs before onCreate, as the system orders them, so the new instance
        // has a context when it starts.
        EnableMultiDex withoutProviders = new EnableMultiDex();
        withoutProviders.attachBaseContext(app.getBaseContext());
        withoutProviders.onCreate();
        idle();
        assertSame(withoutProviders, MobileAds.initializedWith);
        // A threshold that is still 7 shows this start did not overwrite it with remote-config
        // values.
        assertEquals(7, PreferenceStore.getRandomThreshold(app));
    }
}
