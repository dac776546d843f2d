// Stand-in for the ironSource Ads SDK (not the real SDK): told how a rewarded load ended.
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdLoaderListener {

    void onRewardedAdLoaded(RewardedAd ad);

    void onRewardedAdLoadFailed(IronSourceError error);
}
