// Stand-in for the ironSource Ads SDK (not the real SDK): told how a interstitial load ended.
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdLoaderListener {

    void onInterstitialAdLoaded(InterstitialAd ad);

    void onInterstitialAdLoadFailed(IronSourceError error);
}
