/*
 * Connects the mediation core's network contract to the LevelPlay SDK. Each entry point parses the
 * raw initParams map into typed parameters and either returns the parse error or delegates the
 * work. Initialization and initialization checks go through LevelPlayInitializer. The three create
 * methods first apply consent parsed from the same map through
 * LevelPlayInitializer.setupConsentAfterInit, then build a banner, interstitial or rewarded
 * adapter from LevelPlayLoadParams. The class has no fields of its own, so it holds no state
 * between calls.
 */
package com.drabenex.xmediator.mediation.levelplay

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
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.interstitial.LevelPlayInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter

import java.lang.ref.WeakReference

class XMediatorLevelPlayMediation :
    ConfigurableMediationNetwork,
    MediationNetwork {

    /**
     * A malformed map returns the parse error instead of false, so a caller can tell a bad
     * configuration apart from an SDK that is simply not initialized yet.
     */
    override suspend fun isInitialized(
        initParams: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> =
        when (val params = LevelPlayInitParams.createFrom(initParams)) {
            is Either.Error -> error(params.error)
            is Either.Success -> LevelPlayInitializer.isInitialized(params.value)
        }

    /**
     * Unlike isInitialized, this passes the raw map through unparsed, so LevelPlayInitializer
     * decides how it is validated.
     */
    override suspend fun initialize(
        initParams: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = LevelPlayInitializer.initialize(initParams, activity, context)

    /**
     * Banner is the only format whose adapter gets the activity reference and the size, because
     * the banner view is built from an Activity at load time.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        initParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent is applied before the load params are checked, so it takes effect even when
        // createFrom then returns an error.
        LevelPlayInitializer.setupConsentAfterInit(Consent.createFrom(initParams))
        return when (val params = LevelPlayLoadParams.createFrom(initParams)) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(LevelPlayBannerAdapter(activity, bannerSize, params.value))
        }
    }

    /**
     * Generic type arguments are erased at runtime, so only the Updated wrapper is really checked;
     * the wrapped value is taken to be a String.
     */
    @Suppress("UNCHECKED_CAST")
    override fun update(configuration: MediationAdapterConfiguration) {
        if (configuration.userId is MediationAdapterProperty.Updated<*>) {
            val userId = (configuration.userId as MediationAdapterProperty.Updated<String?>).value
            // A null or empty id, or a property not marked Updated, leaves the current user id as
            // it is.
            if (!userId.isNullOrEmpty()) {
                LevelPlayInitializer.updateUserId(userId)
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        initParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        LevelPlayInitializer.setupConsentAfterInit(Consent.createFrom(initParams))
        return when (val params = LevelPlayLoadParams.createFrom(initParams)) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(LevelPlayInterstitialAdapter(params.value))
        }
    }

    /**
     * As in the interstitial path, only the parsed load params reach the adapter; neither the
     * application nor the activity reference is passed on.
     */
    override suspend fun createRewardedAdapter(
        initParams: Map<String, Any>,
        application: Application,
        context: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        LevelPlayInitializer.setupConsentAfterInit(Consent.createFrom(initParams))
        return when (val params = LevelPlayLoadParams.createFrom(initParams)) {
            is Either.Error -> error(params.error)
            is Either.Success -> success(LevelPlayRewardedAdapter(params.value))
        }
    }
}
