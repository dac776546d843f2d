// Stand-in for the ironSource Ads SDK (not the real SDK): told of a shown rewarded ad's events.
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdListener {

    void onRewardedAdShown(RewardedAd ad);

    void onRewardedAdFailedToShow(RewardedAd ad, IronSourceError error);

    void onRewardedAdClicked(RewardedAd ad);

    void onRewardedAdDismissed(RewardedAd ad);

    void onUserEarnedReward(RewardedAd ad);
}
