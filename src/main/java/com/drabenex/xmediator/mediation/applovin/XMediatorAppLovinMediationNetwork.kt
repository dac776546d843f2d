/*
 * Connects AppLovin zone-based ads to the mediation framework without keeping any state between
 * calls. Both initialize and isInitialized first reject child-directed requests through
 * AppLovinSdkManager.checkChildDirected. They then parse the init params with a fixed version
 * string and either start the SDK or return AppLovinSdkManager.initialize's answer. Each create
 * method applies privacy settings from params, reads "zone_id" and wraps it in AdLoadParams for
 * its banner, interstitial or rewarded adapter.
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
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams.InitParamsParser
import com.drabenex.xmediator.mediation.applovin.internal.AdLoadParams
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinZoneBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinZoneInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.LogCategories
import java.lang.ref.WeakReference

@Suppress("UNUSED")
class XMediatorAppLovinMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Check COPPA first (before SDK initialization)
        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        // An Error here ends the call before any params are parsed or the SDK is touched.
        when (childDirected) {
            is Either.Error -> return childDirected.error.error()
            is Either.Success -> Unit
        }
        // An absent key falls back to "XMediator"; a non-String value makes the `as String?` cast
        // throw ClassCastException.
        val mediationName = params["mediation_name"] as String? ?: "XMediator"
        // A parse Error is returned unchanged; on Success the parsed value is what initializeSdk
        // receives.
        val initParams = when (
            val parsed = InitParamsParser.parse(params, mediationName, "13.3.0.0", LogCategories.applovinCategory)
        ) {
            is Either.Error -> return parsed.error.error()
            is Either.Success -> parsed.value
        }
        // The result of initializeSdk is not inspected, so once parsing has passed, this method
        // reports success.
        AppLovinSdkManager.initializeSdk(context, initParams)
        return Unit.success()
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        // Check COPPA first (before SDK initialization)
        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        when (childDirected) {
            is Either.Error -> return childDirected.error.error()
            is Either.Success -> Unit
        }
        // Unlike initialize, this path applies privacy settings from params before parsing.
        AppLovinSdkManager.applyPrivacySettings(params, context, LogCategories.applovinCategory)
        val mediationName = params["mediation_name"] as String? ?: "XMediator"
        // The Boolean comes straight from AppLovinSdkManager.initialize; only a parse failure
        // short-circuits it.
        return when (
            val parsed = InitParamsParser.parse(params, mediationName, "13.3.0.0", LogCategories.applovinCategory)
        ) {
            is Either.Error -> parsed.error.error()
            is Either.Success -> AppLovinSdkManager.initialize(context, parsed.value)
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        AppLovinSdkManager.applyPrivacySettings(params, application, LogCategories.applovinCategory)
        // A missing key yields null and thus InvalidConfiguration; a present non-String value
        // throws from the cast instead.
        val zoneId = params["zone_id"] as String?
        return if (zoneId == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            // The requested size goes to the adapter along with the zone; nothing here checks that
            // the size is supported.
            AppLovinZoneBannerAdapter(AdLoadParams(zoneId), size).success()
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        AppLovinSdkManager.applyPrivacySettings(params, application, LogCategories.applovinCategory)
        val zoneId = params["zone_id"] as String?
        return if (zoneId == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            // The interstitial adapter also takes the Application, unlike the banner and rewarded
            // ones.
            AppLovinZoneInterstitialAdapter(application, AdLoadParams(zoneId)).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        AppLovinSdkManager.applyPrivacySettings(params, application, LogCategories.applovinCategory)
        val zoneId = params["zone_id"] as String?
        return if (zoneId == null) {
            AdapterLoadError.InvalidConfiguration.error()
        } else {
            // Same zone_id rule as above: null gives InvalidConfiguration, otherwise a rewarded
            // adapter for that zone.
            AppLovinRewardedAdapter(AdLoadParams(zoneId)).success()
        }
    }
}
