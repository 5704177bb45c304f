// Stand-in for Firebase Cloud Messaging (no server here): records the topics subscribed and answers
// with completed tasks.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Context appContext;
    /** The topics subscribed, in order. */
    public final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance for each app start (the init provider's context). */
    public static synchronized FirebaseMessaging getInstance() {
        if (FirebaseInitProvider.appContext == null) {
            throw new IllegalStateException("The Firebase init provider has not run in this process");
        }
        if (instance == null || instance.appContext != FirebaseInitProvider.appContext) {
            instance = new FirebaseMessaging(FirebaseInitProvider.appContext);
        }
        return instance;
    }

    /** Nothing to start here: no token is ever made. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
