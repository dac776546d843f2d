// Stand-in for the AppLovin SDK (not the real SDK): serves zone ads on the main thread; a blank
// zone fails.
package com.applovin.sdk;

import com.applovin.impl.AdScreen;

public class AppLovinAdService {

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AdScreen.serveZone(zoneId, listener);
    }
}
