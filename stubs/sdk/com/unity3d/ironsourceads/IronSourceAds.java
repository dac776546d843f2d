// Stand-in for the ironSource Ads SDK (not the real SDK): initialization with an app key (a blank
// key fails) and the privacy values the app sets. init answers on the main thread.
package com.unity3d.ironsourceads;

import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.impl.AdScreen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IronSourceAds {

    public enum AdFormat {
        BANNER, INTERSTITIAL, REWARDED
    }

    private static final Map<String, String> META_DATA = new ConcurrentHashMap<>();
    private static Boolean consent;

    public static void init(Context context, InitRequest request, InitListener listener) {
        String appKey = request.getAppKey();
        AdScreen.post(() -> {
            if (appKey == null || appKey.trim().isEmpty()) {
                listener.onInitFailed(new IronSourceError(505, "Invalid app key"));
                return;
            }
            AdScreen.appKey = appKey;
            AdScreen.log("init " + appKey + " formats " + request.getLegacyAdFormats() + " log level " + request.getLogLevel());
            listener.onInitSuccess();
        });
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }
}
