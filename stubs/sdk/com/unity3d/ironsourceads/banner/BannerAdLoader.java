// Stand-in for the ironSource Ads SDK (not the real SDK): loads a bidding banner from its markup;
// the result arrives on the main thread.
package com.unity3d.ironsourceads.banner;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.impl.AdScreen;

public class BannerAdLoader {

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        AdScreen.post(() -> {
            IronSourceError error = AdScreen.loadError(request.instanceId, request.adm == null ? "" : request.adm);
            if (error != null) listener.onBannerAdLoadFailed(error);
            else listener.onBannerAdLoaded(new BannerAdView(request));
        });
    }
}
