// Stand-in for the AppLovin MAX SDK (not the real SDK): a MAX interstitial for one ad unit.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, "INTER");
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
