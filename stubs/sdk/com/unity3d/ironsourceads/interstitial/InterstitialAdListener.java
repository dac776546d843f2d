// Stand-in for the ironSource Ads SDK (not the real SDK): told of a shown interstitial's events.
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdListener {

    void onInterstitialAdShown(InterstitialAd ad);

    void onInterstitialAdFailedToShow(InterstitialAd ad, IronSourceError error);

    void onInterstitialAdClicked(InterstitialAd ad);

    void onInterstitialAdDismissed(InterstitialAd ad);
}
