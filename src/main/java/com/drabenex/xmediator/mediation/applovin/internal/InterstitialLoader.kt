/*
 * Turns an interstitial load into a suspend call. startLoad wires an InterstitialLoadCallback into
 * the ApplovinInterstitialAd and builds a fresh MaxInterstitialAd for its ad unit. It attaches the
 * wrapper's listener, stores the ad and calls load. The callback later resumes the continuation
 * that wrapCallback supplied.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.ads.MaxInterstitialAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

internal class InterstitialLoader(
    internal val maxInterstitial: ApplovinInterstitialAd
) :
    AdLoader {
    /**
     * Filled only by InterstitialLoadCallback when a load succeeds; failures leave it unchanged.
     */
    internal var loadedBid: MaxBidSuccess? = null
    override suspend fun load(): Either<AdapterLoadError, MaxBidSuccess> = wrapCallback(coroutineContext) { safeContinuation ->
            startLoad(this@InterstitialLoader, safeContinuation)
        }

    companion object {
        private fun startLoad(
            loader: InterstitialLoader,
            safeContinuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
        ) {
            val interstitial = loader.maxInterstitial
            // Set before load is called, so that a result arriving during loading reaches this
            // call's continuation.
            interstitial.loadResultListener = InterstitialLoadCallback(loader = loader, callback = safeContinuation)
            // Each start builds a new MaxInterstitialAd, replacing any ad the wrapper held before.
            val interstitialAd = MaxInterstitialAd(interstitial.adUnitId)
            // One wrapper-bound listener instance serves as both ad listener and revenue listener.
            val adListener = interstitial.InterstitialAdListener()
            interstitialAd.setListener(adListener)
            interstitialAd.setRevenueListener(adListener)
            interstitial.maxInterstitialAd = interstitialAd
            interstitial.load()
        }
    }
}
