// Stand-in for the Apptimism SDK (not the real SDK): result of an interstitial load.
package com.apptimism.ads;

public abstract class InterstitialAdLoadCallback {

    public abstract void onAdLoaded(InterstitialAd advertising);

    public abstract void onAdFailedLoad(AptError error);
}
