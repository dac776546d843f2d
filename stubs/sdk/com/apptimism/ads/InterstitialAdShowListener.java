// Stand-in for the Apptimism SDK (not the real SDK): what happens while a interstitial ad shows.
package com.apptimism.ads;

public abstract class InterstitialAdShowListener {

    public abstract void onAdDisplayed(InterstitialAd advertising);

    public abstract void onAdClicked(InterstitialAd advertising);

    public abstract void onAdFinished(InterstitialAd advertising);

    public abstract void onAdFailedPlay(InterstitialAd advertising, AptError error);
}
