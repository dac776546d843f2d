// Stand-in for the AppLovin MAX SDK (not the real SDK; this class is the stand-in's own): the
// auction behind every MAX load. A blank ad unit fails; otherwise AppLovin wins, or APS when the
// load carries an "amazon_ad_response" local extra. The result arrives on the main thread.
package com.applovin.mediation.ads;

import com.applovin.impl.AdScreen;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import java.util.Map;

final class MaxAuction {

    interface Result {
        void loaded(MaxAd ad);

        void failed(MaxError error);
    }

    private MaxAuction() {
    }

    static void run(String adUnitId, String format, Map<String, Object> localExtras, Result result) {
        boolean aps = localExtras.get("amazon_ad_response") != null;
        AdScreen.post(() -> {
            int errorCode = AdScreen.loadErrorCode;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                result.failed(new MaxError(-5001, "Invalid ad unit id", adUnitId));
            } else if (errorCode != 0) {
                result.failed(new MaxError(errorCode, "No fill", adUnitId));
            } else {
                result.loaded(new MaxAd(adUnitId, format, aps ? "APS" : "AppLovin", AdScreen.revenue));
            }
        });
    }
}
