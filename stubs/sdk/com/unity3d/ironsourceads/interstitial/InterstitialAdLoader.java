// Stand-in for the ironSource Ads SDK (not the real SDK): loads a bidding interstitial ad from its markup;
// the result arrives on the main thread.
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.impl.AdScreen;

public class InterstitialAdLoader {

    public static void loadAd(InterstitialAdRequest request, InterstitialAdLoaderListener listener) {
        AdScreen.post(() -> {
            IronSourceError error = AdScreen.loadError(request.instanceId, request.adm == null ? "" : request.adm);
            if (error != null) listener.onInterstitialAdLoadFailed(error);
            else listener.onInterstitialAdLoaded(new InterstitialAd(request.instanceId));
        });
    }
}
