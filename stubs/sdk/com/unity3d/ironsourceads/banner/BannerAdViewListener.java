// Stand-in for the ironSource Ads SDK (not the real SDK): told of a shown banner's events.
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {

    void onBannerAdClicked(BannerAdView bannerAdView);

    void onBannerAdShown(BannerAdView bannerAdView);
}
