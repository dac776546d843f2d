// Stand-in for the ironSource Ads SDK (not the real SDK): a loaded bidding rewarded ad. It shows
// once, over the given activity; closing it earns the reward.
package com.unity3d.ironsourceads.rewarded;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.mediation.impl.AdScreen;

public class RewardedAd {

    private final AdInfo adInfo;
    private RewardedAdListener listener;
    private boolean used;

    RewardedAd(String instanceId) {
        adInfo = new AdInfo(instanceId, AdScreen.newId());
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return !used;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        boolean onScreen = !used && AdScreen.show(activity, "ironSource bidding rewarded " + adInfo, new AdScreen.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onRewardedAdClicked(RewardedAd.this);
            }

            @Override
            public void closed() {
                if (listener == null) return;
                // Closing always earns the reward in this stub, whereas the real SDK rewards only
                // a completed view.
                listener.onUserEarnedReward(RewardedAd.this);
                listener.onRewardedAdDismissed(RewardedAd.this);
            }
        });
        boolean wasUsed = used;
        used = used || onScreen;
        if (listener == null) return;
        if (onScreen) {
            listener.onRewardedAdShown(this);
        } else {
            listener.onRewardedAdFailedToShow(this, new IronSourceError(509, wasUsed ? "Ad already shown" : "No activity to show the ad in"));
        }
    }
}
