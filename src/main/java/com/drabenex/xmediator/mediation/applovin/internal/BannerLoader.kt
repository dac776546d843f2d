/*
 * Turns a callback-based banner load into a suspend call. load hands a SafeContinuation from
 * wrapCallback to startLoad, which registers a BannerLoadCallback and calls MaxBanner.start. That
 * callback resumes load with the bid or the error.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

internal class BannerLoader(
    internal val maxBanner: MaxBanner
) :
    AdLoader {
    /**
     * Written only by BannerLoadCallback on success and read by AppLovinBannerAdapter2.load. A
     * failed load leaves any earlier value in place.
     */
    internal var loadedBid: MaxBidSuccess? = null
    override suspend fun load(): Either<AdapterLoadError, MaxBidSuccess> = wrapCallback(coroutineContext) { safeContinuation ->
            startLoad(this@BannerLoader, safeContinuation)
        }

    companion object {
        private fun startLoad(
            loader: BannerLoader,
            safeContinuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
        ) {
            val callback = BannerLoadCallback(loader = loader, callback = safeContinuation)
            loader.maxBanner.start(callback)
        }
    }
}
