/*
 * Holds the one shared remote config instance for the process. getInstance creates the holder on
 * first use, and getRemoteConfig returns null until the application stores the instance at
 * startup.
 */
package com.ellera.bubblelevel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigHolder {
    private FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigHolder instance;

    public static RemoteConfigHolder getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHolder();
        }
        return instance;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }
}
