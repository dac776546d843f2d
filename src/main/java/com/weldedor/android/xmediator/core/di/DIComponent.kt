package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.domain.cmp.CmpConfig
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory

/**
 * Process-wide holder. Its fields are shared by every caller, so all interstitial and rewarded
 * factories receive the same NotifiedEcpmService.
 */
object DIComponent {

    /**
     * Created with the object, so it exists before any provide method can run.
     */
    internal val notifiedEcpmService = NotifiedEcpmService()

    /**
     * Lazy so CoroutineDispatchers is not built until a CMP provider is first requested.
     */
    private val dispatchers by lazy { CoroutineDispatchers() }

    /**
     * Both flags stay false until startWith or the setters run.
     */
    internal var test: Boolean = false
    internal var verbose: Boolean = false

    fun provideBannerAds(): BannerAds {
        // The same notifier instance goes to both BannerAds and its wrapper factory. Each call
        // builds a new pair.
        val notifier = BannerEventNotifier()
        return BannerAds(notifier, BannerWrapperFactory(notifier))
    }

    /**
     * Every CMPProviderService shares the one dispatchers instance, created on the first call.
     */
    fun provideCMPProviderService(): CMPProviderService = CMPProviderService(CmpConfig.DEFAULT, dispatchers)

    fun provideInterstitialAds(): InterstitialAds {
        // Each call builds a new notifier and factory chain. Only the ecpm service is shared.
        val notifier = FullscreenEventNotifier<InterstitialAds.Listener>()
        return InterstitialAds(
            notifier,
            FullscreenAds(AutoLoadingAdFactory(InterstitialFullscreenWrapperFactory(notifier), notifiedEcpmService))
        )
    }

    fun provideRewardedAds(): RewardedAds {
        val notifier = FullscreenEventNotifier<RewardedAds.Listener>()
        return RewardedAds(
            notifier,
            FullscreenAds(AutoLoadingAdFactory(RewardedFullscreenWrapperFactory(notifier), notifiedEcpmService))
        )
    }

    /**
     * Overwrites both flags on every call, so the last call wins.
     */
    fun startWith(isTest: Boolean, isVerbose: Boolean) {
        test = isTest
        verbose = isVerbose
    }
}
