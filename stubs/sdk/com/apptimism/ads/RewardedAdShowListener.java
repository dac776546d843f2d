// Stand-in for the Apptimism SDK (not the real SDK): what happens while a rewarded ad shows.
package com.apptimism.ads;

public abstract class RewardedAdShowListener {

    public abstract void onAdDisplayed(RewardedAd advertising);

    public abstract void onAdClicked(RewardedAd advertising);

    public abstract void onAdFinished(RewardedAd advertising);

    public abstract void onAdFailedPlay(RewardedAd advertising, AptError error);
}
