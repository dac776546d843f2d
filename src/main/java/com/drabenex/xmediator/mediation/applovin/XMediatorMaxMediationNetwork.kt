/*
 * Connects AppLovin MAX to the mediation framework both as a waterfall network and as a
 * client-side bidder. initialize applies AdapterConfig and checks the child-directed flag. It then
 * records the activity reference and three presence-based flags in the companion object before
 * starting the SDK with the resolved context. The create*Adapter methods require a loader of the
 * matching type already placed in params under "cached_ad". The create*BidderAdapter methods build
 * a fresh loader from the bid slot's ID and fail with MISSING_ACTIVITY unless a still-alive
 * activity was stored earlier. Companion state is shared by every instance and is overwritten by
 * each call that carries an activityRef.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams.InitParamsParser
import com.drabenex.xmediator.mediation.applovin.internal.AdapterConfig
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinBidInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinBidderAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinInterstitialAd
import com.drabenex.xmediator.mediation.applovin.internal.BannerLoader
import com.drabenex.xmediator.mediation.applovin.internal.BannerParams
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialLoader
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialParams
import com.drabenex.xmediator.mediation.applovin.internal.LogCategories
import com.drabenex.xmediator.mediation.applovin.internal.MaxBanner
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdWrapper
import com.drabenex.xmediator.mediation.applovin.internal.PreloadedRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.RewardedLoader
import com.drabenex.xmediator.mediation.applovin.internal.RewardedParams
import java.lang.ref.WeakReference

@Suppress("UNUSED")
class XMediatorMaxMediationNetwork : ClientBidderNetwork, MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The config is applied right away; a parse error is only reported after the child-directed check
        val initParams = InitParamsParser.parse(params, "max", null, LogCategories.maxCategory)
        // applyConfig runs whenever parsing succeeds, even if the child-directed check below then
        // returns an Error.
        if (initParams is Either.Success) {
            AdapterConfig.applyConfig(context, initParams.value)
        }

        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        when (childDirected) {
            is Either.Error -> return childDirected.error.error()
            is Either.Success -> Unit
        }
        // The reference is only replaced once the child-directed check passes, so a rejected call
        // leaves the previous one in place.
        Companion.activityRef = activityRef
        // These are presence tests: the value is ignored, so a key mapped to false still sets the
        // flag to true. A later call whose params lack the key resets the flag to false.
        destroyBanner = params.containsKey("adapter_max_destroy_banner")
        destroyFullscreen = params.containsKey("adapter_max_destroy_fullscreen")
        acceptNoEcpm = params.containsKey("adapter_max_accept_no_ecpm")

        // By this point the activity reference and flags are already updated, even when a parse
        // Error is returned.
        val parsed = when (initParams) {
            is Either.Error -> return initParams.error.error()
            is Either.Success -> initParams.value
        }
        // resolveContext prefers the stored activity while it is alive, otherwise the context that
        // was passed in.
        AppLovinSdkManager.initializeSdk(resolveContext(context), parsed)
        return Unit.success()
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        when (childDirected) {
            is Either.Error -> return childDirected.error.error()
            is Either.Success -> Unit
        }
        // isInitialized recomputes the flags just like initialize, but leaves the stored activity
        // reference untouched.
        destroyBanner = params.containsKey("adapter_max_destroy_banner")
        destroyFullscreen = params.containsKey("adapter_max_destroy_fullscreen")
        acceptNoEcpm = params.containsKey("adapter_max_accept_no_ecpm")

        // adapterName is the same value as LogCategories.maxCategory, so privacy logging and
        // parsing share one category.
        AppLovinSdkManager.applyPrivacySettings(params, resolveContext(context), adapterName)

        // Unlike initialize, this branch does not apply AdapterConfig and hands initialize the raw
        // context rather than the resolved one.
        return when (val initParams = InitParamsParser.parse(params, "max", null, LogCategories.maxCategory)) {
            is Either.Error -> initParams.error.error()
            is Either.Success -> AppLovinSdkManager.initialize(context, initParams.value)
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // The caller's reference replaces the stored one first, so resolveContext on the next line
        // uses this call's activity.
        Companion.activityRef = activityRef
        AppLovinSdkManager.applyPrivacySettings(params, resolveContext(application), adapterName)
        // The safe cast turns both a missing key and a value of the wrong type into null, and so
        // into InvalidConfiguration, without throwing.
        val loader = params["cached_ad"] as? BannerLoader
        return if (loader == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            AppLovinBannerAdapter2(BannerParams(loader)).success()
        }
    }

    /**
     * activityRef here is the companion's stored reference. The activity is only checked for
     * presence and is not passed to the loader.
     */
    override suspend fun createBannerBidderAdapter(
        configuration: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        activityRef?.get()?.let {
            // The banner is created with no placement, no extra parameters and auto-refresh
            // disabled, keyed by the bid slot's ID.
            ApplovinBidderAdapter(
                BannerLoader(
                    MaxBanner(
                        adUnitId = configuration.bidSlot.bidID,
                        placement = null,
                        bannerSize = configuration.bannerSize,
                        adapterName,
                        emptyMap(),
                        autoRefreshEnabled = false,
                        autoRefreshPausable = true
                    )
                ),
                configuration.bidSlot
            ).success()
        } ?: AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        Companion.activityRef = activityRef
        AppLovinSdkManager.applyPrivacySettings(params, resolveContext(application), adapterName)
        // A missing key or a loader of another type gives InvalidConfiguration, as for banners.
        val loader = params["cached_ad"] as? InterstitialLoader
        return if (loader == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            ApplovinBidInterstitialAdapter(InterstitialParams(loader)).success()
        }
    }

    /**
     * Fails the same way as the banner bidder when no live activity is stored.
     */
    override suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        activityRef?.get()?.let {
            ApplovinBidderAdapter(
                InterstitialLoader(
                    ApplovinInterstitialAd(
                        configuration.bidSlot.bidID,
                        adapterName,
                        emptyMap()
                    )
                ),
                configuration.bidSlot
            ).success()
        } ?: AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        Companion.activityRef = activityRef
        AppLovinSdkManager.applyPrivacySettings(params, resolveContext(application), adapterName)
        // Only a RewardedLoader is accepted; anything else under "cached_ad" is treated as absent.
        val loader = params["cached_ad"] as? RewardedLoader
        return if (loader == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            PreloadedRewardedAdapter(RewardedParams(loader)).success()
        }
    }

    /**
     * Builds the rewarded loader from the bid slot's ID with no extra parameters, under the same
     * live-activity requirement.
     */
    override suspend fun createVideoBidderAdapter(
        configuration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        activityRef?.get()?.let {
            ApplovinBidderAdapter(
                RewardedLoader(
                    MaxRewardedAdWrapper(
                        configuration.bidSlot.bidID,
                        adapterName,
                        emptyMap()
                    )
                ),
                configuration.bidSlot
            ).success()
        } ?: AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()

    companion object {
        // Used as the category for privacy settings and as the ad name passed to each MAX loader.
        private val adapterName = LogCategories.maxCategory
        // All three flags stay false until initialize or isInitialized sees the matching key, and
        // they persist across instances.
        internal var destroyBanner: Boolean = false
        internal var destroyFullscreen: Boolean = false
        internal var acceptNoEcpm: Boolean = false
        // Held weakly, so get() returns null once the activity has been collected, which the
        // bidder methods treat as MISSING_ACTIVITY.
        private var activityRef: WeakReference<Activity>? = null

        // For example, with a stored activity still alive the result is that activity; if none was
        // stored or it was collected, the passed context is returned.
        internal fun resolveContext(context: Context) =
            activityRef?.get() ?: context
    }
}
