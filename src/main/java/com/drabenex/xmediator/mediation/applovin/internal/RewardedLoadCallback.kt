/*
 * Turns rewarded load results into the Either that resumes the suspended RewardedLoader.load,
 * storing a successful bid on the loader first.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation

internal class RewardedLoadCallback(
    private val loader: RewardedLoader,
    private val callback: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
) : MaxRewardedAdWrapper.RewardedLoadListener {
    override fun onLoaded(ad: MaxAd) {
        val result = ad.toMaxBidSuccess()
        // A conversion error is passed on without touching loadedBid. A success is stored before
        // resume, so code after load can read it.
        when (result) {
            is Either.Error -> Unit
            is Either.Success -> loader.loadedBid = result.value
        }

        callback.resume(result)
    }

    override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
        callback.resume(error.error())
    }
}
