/*
 * Builds a network's adapters, one factory per ad type, on top of the initialization it gets from
 * InitializableNetwork. Each factory is a suspend call that returns either the adapter or an
 * AdapterLoadError, so a network overrides only the types it serves.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

interface MediationNetwork : InitializableNetwork {

    // Default implementations: a network that doesn't override an adapter factory reports the type as unsupported.

    suspend fun createBannerAdapter(
        size: BannerSize,
        adConfig: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> = Either.Error(AdapterLoadError.UnsupportedType)

    /**
     * The Application and the weakly held Activity are passed through, so a network can build its
     * SDK object without keeping the Activity alive; unlike the banner factory, no size is taken.
     */
    suspend fun createRewardedAdapter(
        adConfig: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> = Either.Error(AdapterLoadError.UnsupportedType)

    /**
     * Same shape as the rewarded factory; only the returned adapter type differs.
     */
    suspend fun createInterstitialAdapter(
        adConfig: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = Either.Error(AdapterLoadError.UnsupportedType)
}
