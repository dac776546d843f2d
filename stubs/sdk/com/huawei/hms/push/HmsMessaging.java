/*
 * Stand-in for Huawei Mobile Services' HmsMessaging. It is NOT the real SDK: only the members
 * this tree calls.
 */
package com.huawei.hms.push;

import android.content.Context;

public final class HmsMessaging {

    private static volatile HmsMessaging instance;

    private volatile boolean autoInitEnabled;

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        synchronized (HmsMessaging.class) {
            if (instance == null) instance = new HmsMessaging();
            return instance;
        }
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
