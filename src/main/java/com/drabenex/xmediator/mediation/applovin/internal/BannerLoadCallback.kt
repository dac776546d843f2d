/*
 * Turns MaxBanner load results into the Either that resumes the suspended BannerLoader.load,
 * saving a successful bid on the loader first.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation

internal class BannerLoadCallback(
    private val loader: BannerLoader,
    private val callback: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
) : MaxBanner.BannerLoadListener {
    override fun onBannerLoaded(ad: MaxAd) {
        val result = ad.toMaxBidSuccess()
        // A conversion error is not stored but still resumes the caller. A success is written to
        // loadedBid before resume, so code running after load already sees it.
        when (result) {
            is Either.Error -> Unit
            is Either.Success -> loader.loadedBid = result.value
        }

        callback.resume(result)
    }

    override fun onBannerLoadFailed(error: AdapterLoadError.RequestFailed) {
        callback.resume(error.error())
    }
}
