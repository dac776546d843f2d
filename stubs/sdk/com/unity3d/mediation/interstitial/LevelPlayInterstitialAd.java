// Stand-in for the LevelPlay SDK (not the real SDK): an interstitial of an ad unit. loadAd runs
// the stand-in auction on the main thread; a loaded ad shows once over the given activity, with
// its impression reported to LevelPlay's impression listeners.
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impl.AdScreen;

public class LevelPlayInterstitialAd {

    private final String adUnitId;
    private final Config config;
    private LevelPlayInterstitialAdListener listener;
    private LevelPlayAdInfo ready;

    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdScreen.post(() -> {
            IronSourceError error = AdScreen.loadError(adUnitId, null);
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(error.getErrorCode(), error.getErrorMessage()));
                return;
            }
            ready = new LevelPlayAdInfo(adUnitId, "interstitial", "interstitial", config.bidFloor);
            if (listener != null) listener.onAdLoaded(ready);
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlayAdInfo shown = ready;
        boolean onScreen = shown != null && AdScreen.show(activity, "LevelPlay interstitial " + adUnitId
                + (placementName == null ? "" : " @" + placementName), new AdScreen.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(shown);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onAdClosed(shown);
            }
        });
        if (!onScreen) {
            if (listener != null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(509, shown == null ? "No ad to show" : "No activity to show the ad in"),
                        shown != null ? shown : new LevelPlayAdInfo(adUnitId, "interstitial", "interstitial", null));
            }
            return;
        }
        ready = null;
        if (listener != null) listener.onAdDisplayed(shown);
        shown.reportImpression();
    }

    public static class Config {
        private final Double bidFloor;

        private Config(Double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static class Builder {
            private Double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
