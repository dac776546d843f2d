// Stand-in for the AppLovin SDK (not the real SDK): one instance per app, its settings, and the
// mediation debugger, which opens as an activity intent.
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void showMediationDebugger() {
        context.startActivity(new Intent("com.applovin.mediation.SHOW_DEBUGGER")
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
