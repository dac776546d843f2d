/*
 * Turns a rewarded-ad load into a suspend call. load passes the SafeContinuation from wrapCallback
 * to startLoad, which hands a RewardedLoadCallback to the MaxRewardedAdWrapper. That callback
 * resumes load with the stored bid or the request error.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

internal class RewardedLoader(internal val maxRewarded: MaxRewardedAdWrapper) : AdLoader {
    /**
     * Written only by RewardedLoadCallback after a successful load; a failure keeps whatever value
     * was there.
     */
    internal var loadedBid: MaxBidSuccess? = null
    override suspend fun load(): Either<AdapterLoadError, MaxBidSuccess> = wrapCallback(coroutineContext) { safeContinuation ->
            startLoad(this@RewardedLoader, safeContinuation)
        }

    companion object {
        private fun startLoad(
            loader: RewardedLoader,
            safeContinuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
        ) {
            // Each load gets its own callback, bound to this call's continuation.
            val callback = RewardedLoadCallback(loader = loader, callback = safeContinuation)
            loader.maxRewarded.startLoad(callback)
        }
    }
}
