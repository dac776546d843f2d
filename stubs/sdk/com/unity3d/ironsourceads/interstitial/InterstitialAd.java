// Stand-in for the ironSource Ads SDK (not the real SDK): a loaded bidding interstitial. It shows
// once, over the given activity.
package com.unity3d.ironsourceads.interstitial;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.mediation.impl.AdScreen;

public class InterstitialAd {

    private final AdInfo adInfo;
    private InterstitialAdListener listener;
    private boolean used;

    InterstitialAd(String instanceId) {
        adInfo = new AdInfo(instanceId, AdScreen.newId());
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return !used;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        boolean onScreen = !used && AdScreen.show(activity, "ironSource bidding interstitial " + adInfo, new AdScreen.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onInterstitialAdClicked(InterstitialAd.this);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onInterstitialAdDismissed(InterstitialAd.this);
            }
        });
        boolean wasUsed = used;
        used = used || onScreen;
        if (listener == null) return;
        if (onScreen) {
            listener.onInterstitialAdShown(this);
        } else {
            listener.onInterstitialAdFailedToShow(this, new IronSourceError(509, wasUsed ? "Ad already shown" : "No activity to show the ad in"));
        }
    }
}
