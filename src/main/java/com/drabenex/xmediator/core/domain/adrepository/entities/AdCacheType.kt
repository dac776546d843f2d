/*
 * Names an ad cache by format: fullscreen with an interstitial or rewarded subtype, or banner with
 * a size. The two subclasses are not data classes and compare by identity, so callers match on
 * subtype or size, or on the short key from toString.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

import com.drabenex.xmediator.core.api.Banner

sealed class AdCacheType {

    companion object {
        val interstitialType: FullscreenCacheType =
            FullscreenCacheType(FullscreenSubtype.InterstitialSubtype)
        val rewardedType: FullscreenCacheType =
            FullscreenCacheType(FullscreenSubtype.RewardedSubtype)

        val mrecBannerType: BannerCacheType = BannerCacheType(Banner.Size.Mrec)

        val phoneBannerType: BannerCacheType = BannerCacheType(Banner.Size.Phone)

        val tabletBannerType: BannerCacheType = BannerCacheType(Banner.Size.Tablet)
    }

    class FullscreenCacheType(val subtype: FullscreenSubtype) : AdCacheType()
    class BannerCacheType(val size: Banner.Size) : AdCacheType()

    sealed class FullscreenSubtype {
        data object InterstitialSubtype : FullscreenSubtype() {
            override fun toString(): String = "Interstitial"
        }

        data object RewardedSubtype : FullscreenSubtype() {
            override fun toString(): String = "Rewarded"
        }
    }

    /**
     * Gives short keys such as "itt" or "ban-mrec". Both whens are exhaustive, so a new subtype or
     * banner size needs a branch here.
     */
    override fun toString(): String = when (this) {
        is BannerCacheType -> when (size) {
            Banner.Size.Mrec -> "ban-mrec"
            Banner.Size.Phone -> "ban-phone"
            Banner.Size.Tablet -> "ban-tablet"
        }

        is FullscreenCacheType -> when (subtype) {
            FullscreenSubtype.InterstitialSubtype -> "itt"
            FullscreenSubtype.RewardedSubtype -> "rew"
        }
    }
}
