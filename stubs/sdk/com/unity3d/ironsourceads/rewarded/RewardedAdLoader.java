// Stand-in for the ironSource Ads SDK (not the real SDK): loads a bidding rewarded ad from its markup;
// the result arrives on the main thread.
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.impl.AdScreen;

public class RewardedAdLoader {

    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        AdScreen.post(() -> {
            IronSourceError error = AdScreen.loadError(request.instanceId, request.adm == null ? "" : request.adm);
            if (error != null) listener.onRewardedAdLoadFailed(error);
            else listener.onRewardedAdLoaded(new RewardedAd(request.instanceId));
        });
    }
}
