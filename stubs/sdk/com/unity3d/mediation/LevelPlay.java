// Stand-in for the LevelPlay SDK (not the real SDK): initialization with an app key (a blank key
// fails; init answers on the main thread), user id, privacy and metadata values, APS network data
// for the next loads, the test suite and impression listeners.
package com.unity3d.mediation;

import android.content.Context;
import android.content.Intent;

import com.unity3d.mediation.impl.AdScreen;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LevelPlay {

    public enum AdFormat {
        INTERSTITIAL, REWARDED
    }

    private static final Map<String, String> META_DATA = new ConcurrentHashMap<>();
    private static String dynamicUserId;
    private static Boolean consent;
    private static boolean adaptersDebug;

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        AdScreen.post(() -> {
            String appKey = request.getAppKey();
            if (appKey == null || appKey.trim().isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(505, "Invalid app key"));
                return;
            }
            AdScreen.appKey = appKey;
            AdScreen.log("LevelPlay init " + appKey + " user " + request.getUserId() + " formats " + request.getLegacyAdFormats());
            listener.onInitSuccess(new LevelPlayConfiguration(appKey, request.getUserId()));
        });
    }

    public static void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    /**
     * This stub only logs the package name, while LevelPlay checks the adapters and setup and logs
     * what it finds.
     */
    public static void validateIntegration(Context context) {
        AdScreen.log("Integration validated for " + context.getPackageName());
    }

    public static void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }

    /**
     * Consent is only stored here and nothing reads it, unlike LevelPlay, which passes it on to
     * the mediated networks.
     */
    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setNetworkData(String network, JSONObject data) {
        AdScreen.NETWORK_DATA.put(network, data);
    }

    public static void launchTestSuite(Context context) {
        context.startActivity(new Intent("com.unity3d.mediation.TEST_SUITE")
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        AdScreen.IMPRESSION_LISTENERS.add(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        AdScreen.IMPRESSION_LISTENERS.remove(listener);
    }
}
