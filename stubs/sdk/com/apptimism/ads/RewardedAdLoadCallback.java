// Stand-in for the Apptimism SDK (not the real SDK): result of a rewarded load.
package com.apptimism.ads;

public interface RewardedAdLoadCallback {

    void onAdLoaded(RewardedAd advertising);

    void onAdFailedLoad(AptError error);
}
