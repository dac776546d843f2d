// Stand-in for the LevelPlay SDK (not the real SDK): a rewarded ad of an ad unit. loadAd runs
// the stand-in auction on the main thread; a loaded ad shows once over the given activity, with
// its impression reported to LevelPlay's impression listeners. Closing it earns the reward.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impl.AdScreen;

public class LevelPlayRewardedAd {

    private final String adUnitId;
    private final Config config;
    private LevelPlayRewardedAdListener listener;
    private LevelPlayAdInfo ready;

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdScreen.post(() -> {
            IronSourceError error = AdScreen.loadError(adUnitId, null);
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(error.getErrorCode(), error.getErrorMessage()));
                return;
            }
            ready = new LevelPlayAdInfo(adUnitId, "rewarded_video", "rewardedVideo", config.bidFloor);
            if (listener != null) listener.onAdLoaded(ready);
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlayAdInfo shown = ready;
        boolean onScreen = shown != null && AdScreen.show(activity, "LevelPlay rewarded " + adUnitId
                + (placementName == null ? "" : " @" + placementName), new AdScreen.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(shown);
            }

            @Override
            public void closed() {
                if (listener == null) return;
                // Each close grants a fixed reward of 1, even when the ad is closed early;
                // LevelPlay grants a reward only when the user has earned it, with the reward set
                // for the placement.
                listener.onAdRewarded(new LevelPlayReward(placementName == null ? "DefaultRewardedVideo" : placementName, 1), shown);
                listener.onAdClosed(shown);
            }
        });
        if (!onScreen) {
            if (listener != null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(509, shown == null ? "No ad to show" : "No activity to show the ad in"),
                        shown != null ? shown : new LevelPlayAdInfo(adUnitId, "rewarded_video", "rewardedVideo", null));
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
