/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging). It is
 * NOT the real SDK: only the members this tree calls. getToken completes with a token made for
 * this install (the real SDK gets one from Firebase); a test can make it fail.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseMessaging {

    private static volatile FirebaseMessaging instance;
    private static volatile Exception tokenFailure;

    private final String token;

    private FirebaseMessaging(FirebaseApp app) {
        token = app.getApplicationContext().getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    public static FirebaseMessaging getInstance() {
        synchronized (FirebaseMessaging.class) {
            if (instance == null) instance = new FirebaseMessaging(FirebaseApp.getInstance());
            return instance;
        }
    }

    public Task<String> getToken() {
        Exception failure = tokenFailure;
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(token);
    }

    /** Tests only: makes getToken fail with this exception (null: succeed again). */
    public static void setTokenFailure(Exception failure) {
        tokenFailure = failure;
    }
}
