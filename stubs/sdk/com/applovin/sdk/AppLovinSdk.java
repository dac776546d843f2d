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
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    // Added for the XMediator AppLovin/MAX adapters: the SDK takes its key at initialize and calls
    // back on the main thread once initialized.
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private String sdkKey;
    private boolean initialized;

    public String getSdkKey() {
        return sdkKey;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private final AppLovinAdService adService = new AppLovinAdService();

    public AppLovinAdService getAdService() {
        return adService;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        if (sdkKey == null) {
            sdkKey = configuration.getSdkKey();
        }
        com.applovin.impl.AdScreen.post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration));
        });
    }

    public void showMediationDebugger() {
        context.startActivity(new Intent("com.applovin.mediation.SHOW_DEBUGGER")
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
