/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib). It is NOT the real SDK: only the
 * members this tree calls (games.my.mrgs.analytics) and its version probe; it keeps the events it
 * is given in memory, where the real SDK would send them to AppsFlyer.
 */
package com.appsflyer;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private volatile String devKey;
    private volatile String customerUserId;
    private volatile String uid;
    private volatile Context started;
    private volatile AppsFlyerConsent consent;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "version: stand-in";
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        if (devKey == null) throw new IllegalStateException("AppsFlyer is not initialized");
        started = context;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) throw new IllegalStateException("AppsFlyer is not initialized");
        sent.add(eventName + " " + new JSONObject(eventValues) + " cuid=" + customerUserId);
    }

    /**
     * The context the SDK was last started with (read by tests).
     */
    public Context started() {
        return started;
    }

    /**
     * Events given to the stand-in, oldest first (read by tests).
     */
    public List<String> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
