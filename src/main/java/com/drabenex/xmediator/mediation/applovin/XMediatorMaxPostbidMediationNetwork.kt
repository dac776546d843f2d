/*
 * Builds banner, interstitial and rewarded adapters that wrap AppLovin SDK ad objects, and
 * initializes that SDK from the mediation configuration. Each create method first stores the given
 * activity reference and applies privacy settings. It then fails if no activity is alive, parses
 * the placement parameters and attaches any bid response popped for the slot. initialize and
 * isInitialized parse the shared init parameters and refresh feature switches kept in the
 * companion object. Those switches and the activity reference are process-wide mutable statics,
 * shared by every instance and exposed to Java as plain fields. update forwards a changed,
 * non-empty user id, but only while an activity stored earlier is still alive.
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
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager
import com.drabenex.xmediator.mediation.applovin.internal.AdapterConfig
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinConfigParser
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinInterstitialAd
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.LogCategories
import com.drabenex.xmediator.mediation.applovin.internal.MaxBanner
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdWrapper
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.PostbidParams
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import java.lang.ref.WeakReference

open class XMediatorMaxPostbidMediationNetwork : ConfigurableMediationNetwork,
    MediationNetwork {

    override suspend fun createBannerAdapter(
        size: BannerSize,
        configuration: Map<String, Any>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Overwritten on every create call, so the latest caller's activity is the one that update
        // and resolveActivityContext later use for all instances.
        activityRef = activityReference
        // Privacy settings are applied before the activity check, so they still run when the load
        // then fails with MISSING_ACTIVITY.
        val safeContext = resolveActivityContext(application)
        AppLovinSdkManager.applyPrivacySettings(configuration, safeContext, mediationName)
        // If no activity, fail loading
        if (activityRef?.get() == null) {
            return AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()
        }
        // A parse error is returned unchanged; on success the parsed values feed the banner
        // wrapper.
        val configs = when (val configsResult = ApplovinConfigParser.parse(configuration)) {
            is Either.Error -> return configsResult.error.error()
            is Either.Success -> configsResult.value
        }
        // The bid response map is taken once here, at creation, so the adapter holds whatever was
        // available for the slot at this moment.
        return ApplovinBannerAdapter(
            MaxBanner(
                adUnitId = configs.adUnitId,
                placement = configs.adSpace,
                bannerSize = size,
                mediationName,
                popBidResponseMap(configs),
                configs.maxEnableAutorefresh,
                configs.fixAutoRefresh,
            )
        ).success()
    }

    /**
     * Follows the same order as createBannerAdapter: store activity, apply privacy, check
     * activity, parse, then build.
     */
    override suspend fun createInterstitialAdapter(
        configuration: Map<String, Any>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityRef = activityReference
        val safeContext = resolveActivityContext(application)
        AppLovinSdkManager.applyPrivacySettings(configuration, safeContext, mediationName)
        // If no activity, fail loading
        if (activityRef?.get() == null) {
            return AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()
        }
        val configs = when (val configsResult = ApplovinConfigParser.parse(configuration)) {
            is Either.Error -> return configsResult.error.error()
            is Either.Success -> configsResult.value
        }
        // Unlike the banner, only the ad unit id, name and bid map are passed: no placement, size
        // or refresh settings.
        return ApplovinInterstitialAdapter(
            ApplovinInterstitialAd(
                configs.adUnitId,
                mediationName,
                popBidResponseMap(configs)
            )
        ).success()
    }

    /**
     * Follows the same order as the other create methods, ending in a rewarded wrapper.
     */
    override suspend fun createRewardedAdapter(
        configuration: Map<String, Any>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityRef = activityReference
        val safeContext = resolveActivityContext(application)
        AppLovinSdkManager.applyPrivacySettings(configuration, safeContext, mediationName)
        // If no activity, fail loading
        if (activityRef?.get() == null) {
            return AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error()
        }
        val configs = when (val configsResult = ApplovinConfigParser.parse(configuration)) {
            is Either.Error -> return configsResult.error.error()
            is Either.Success -> configsResult.value
        }
        return MaxRewardedAdapter(
            MaxRewardedAdWrapper(
                configs.adUnitId,
                mediationName,
                popBidResponseMap(configs)
            )
        ).success()
    }

    /**
     * The child-directed check runs first, and its error returns at once, leaving the companion
     * switches untouched. On success the returned Boolean is whatever
     * AppLovinSdkManager.initialize yields for the parsed params.
     */
    override suspend fun isInitialized(
        configuration: Map<String, Any>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> =
        when (val childDirectedResult = AppLovinSdkManager.checkChildDirected(configuration)) {
            is Either.Error -> childDirectedResult.error.error()
            is Either.Success -> {
                // Presence flags; acceptNoEcpm is inverted, so it is true unless the disable key
                // exists.
                destroyBannerEnabled = configuration.containsKey("adapter_max_destroy_banner")
                destroyFullscreenEnabled = configuration.containsKey("adapter_max_destroy_fullscreen")
                acceptNoEcpm = !configuration.containsKey("adapter_max_accept_no_ecpm_disabled")

                // Privacy settings go to the activity when one is available
                val contextWithActivity = resolveActivityContext(context)
                AppLovinSdkManager.applyPrivacySettings(configuration, contextWithActivity, mediationName)

                // The name "max" and maxCategory are passed here, while privacy calls use the
                // companion's maxPobCategory name.
                val initParamsResult = AppLovinInitParams.InitParamsParser.parse(
                    configuration = configuration,
                    mediationName = "max",
                    versionName = null,
                    categoryLogging = LogCategories.maxCategory
                )

                when (initParamsResult) {
                    is Either.Error -> initParamsResult.error.error()
                    is Either.Success -> AppLovinSdkManager.initialize(context, initParamsResult.value)
                }
            }
        }

    /**
     * Only a MediationAdapterProperty.Updated value counts; other property states and a null
     * userId property do nothing.
     */
    override fun update(configuration: MediationAdapterConfiguration) {
        // Handle userId updates if needed
        configuration.userId?.let { userIdProperty ->
            val userId = when (userIdProperty) {
                is MediationAdapterProperty.Updated -> userIdProperty.value
                else -> null
            }
            // Empty ids are skipped, and nothing is queued: an id that arrives while no activity
            // is alive is dropped.
            userId?.takeIf { it.isNotEmpty() }?.let { userId ->
                // Set userId in SDK if activity is available
                val activity = activityRef?.get()
                if (activity != null) {
                    AppLovinSdkManager.setUserId(activity, userId)
                }
            }
        }
    }

    /**
     * Params are parsed before the child-directed check, so applyConfig can run even when that
     * check then fails.
     */
    override suspend fun initialize(
        configuration: Map<String, Any>,
        context: Context,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        val initParamsResult = AppLovinInitParams.InitParamsParser.parse(
            configuration = configuration,
            mediationName = "max",
            versionName = null,
            categoryLogging = LogCategories.maxCategory
        )

        // On a parse failure applyConfig is skipped, but the activity and switches below are still
        // updated before the error is returned.
        if (initParamsResult is Either.Success) {
            AdapterConfig.applyConfig(context, initParamsResult.value)
        }

        val childDirectedResult = AppLovinSdkManager.checkChildDirected(configuration)
        // Returning here leaves activityRef and the switches as they were.
        if (childDirectedResult is Either.Error) {
            return childDirectedResult.error.error()
        }

        // Store activity reference and configure features
        activityRef = activityReference
        destroyBannerEnabled = configuration.containsKey("adapter_max_destroy_banner")
        destroyFullscreenEnabled = configuration.containsKey("adapter_max_destroy_fullscreen")
        acceptNoEcpm = !configuration.containsKey("adapter_max_accept_no_ecpm_disabled")

        val contextWithActivity = resolveActivityContext(context)
        val params = when (initParamsResult) {
            is Either.Error -> return initParamsResult.error.error()
            is Either.Success -> initParamsResult.value
        }
        // Success is returned as soon as initializeSdk returns; its outcome is not inspected here.
        AppLovinSdkManager.initializeSdk(contextWithActivity, params)
        return Unit.success()
    }

    companion object {
        /**
         * Used as the mediation name for privacy settings and for every ad wrapper built by the
         * create methods.
         */
        private val mediationName = LogCategories.maxPobCategory

        /**
         * A weak reference, so storing it does not keep the activity alive; it is null until a
         * create or initialize call sets it.
         */
        @JvmField
        var activityRef: WeakReference<Activity>? = null

        /**
         * Set only by isInitialized or initialize; false until then.
         */
        @JvmField
        var destroyBannerEnabled = false

        @JvmField
        var destroyFullscreenEnabled = false

        /**
         * Starts false, even though both setters make it true whenever the disable key is missing.
         */
        @JvmField
        var acceptNoEcpm = false

        /**
         * Prefers the stored activity while it is alive, otherwise returns the given context.
         */
        private fun resolveActivityContext(context: Context): Context {
            return activityRef?.get() ?: context
        }

        /**
         * Example: a null apsSlotId or no stored response gives an empty map, and a response pair
         * (k, v) gives the single-entry map {k: v}.
         */
        private fun popBidResponseMap(configs: PostbidParams): Map<String, Any?> {
            val apsSlotId = configs.apsSlotId ?: return emptyMap()
            val response = MaxMediationAPS.popResponseFor(apsSlotId) ?: return emptyMap()
            return mapOf(response.first to response.second)
        }
    }
}
