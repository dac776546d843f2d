/*
 * Stand-in for Huawei Mobile Services' HmsInstanceId. It is NOT the real SDK: only the members
 * this tree calls; getToken gives a token made for this install (the real SDK gets one from HMS).
 */
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public final class HmsInstanceId {

    private static volatile HmsInstanceId instance;

    private final String token;

    private HmsInstanceId(Context context) {
        token = "hms:" + context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    public static HmsInstanceId getInstance(Context context) {
        synchronized (HmsInstanceId.class) {
            if (instance == null) instance = new HmsInstanceId(context);
            return instance;
        }
    }

    /** The no-argument form this tree calls (the token arrives at once). */
    @Deprecated
    public String getToken() {
        return token;
    }
}
