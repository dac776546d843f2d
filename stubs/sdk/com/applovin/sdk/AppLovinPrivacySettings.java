// Stand-in for the AppLovin SDK (not the real SDK): the user's privacy choices, kept for the app.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static Boolean doNotSell;
    private static Boolean hasUserConsent;

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }
}
