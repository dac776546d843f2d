/*
 * Turns load parameters into the Prebid objects needed to render an ad: an ad unit configuration
 * and a bid response built from the bid markup. createFrom asks the BidAdm for its markup and
 * reports the outcome through a callback rather than a return value. On success the markup, the
 * size and a fresh configuration go through getPrebidConfig. On failure the error is passed on
 * unchanged.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.prebid_mobile.utils.BidResponseJson
import org.prebid.mobile.api.data.AdFormat
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

class PrebidMobileParams private constructor(
    val adUnitConfiguration: AdUnitConfiguration,
    val bidResponse: BidResponse
) {
    companion object {
        /**
         * The default size is 640 by 360, so a caller passing neither width nor height gets a bid
         * response built for 640x360.
         */
        fun createFrom(
            loadParams: PrebidMobileLoadParams,
            width: Int = 640,
            height: Int = 360,
            isBanner: Boolean = false,
            callback: (Either<AdapterLoadError, PrebidMobileParams>) -> Unit
        ) {
            // createFrom returns nothing; the caller learns the result only when getAdm calls back
            // into this handler.
            loadParams.bidAdm.getAdm { result ->
                when (result) {
                    is Either.Success -> {
                        // The configuration returned in the pair is the same instance that was
                        // passed in, which is also the one the bid response was built with.
                        val (configuration, bidResponse) = getPrebidConfig(
                            result.value,
                            width,
                            height,
                            getAdUnitConfiguration(isBanner, loadParams.isRewarded)
                        )
                        callback(
                            success(
                                PrebidMobileParams(
                                    configuration,
                                    bidResponse
                                )
                            )
                        )
                    }

                    is Either.Error -> {
                        callback(error(result.error))
                    }
                }
            }
        }

        private fun getPrebidConfig(
            bidAdm: String,
            width: Int,
            height: Int,
            configuration: AdUnitConfiguration
        ): Pair<AdUnitConfiguration, BidResponse> {
            // BidResponseJson puts the markup and the size into a JSON string, and the bid
            // response is parsed from it together with the configuration.
            val bidResponse =
                BidResponse(BidResponseJson(bidAdm, width, height).json, configuration)
            return Pair(configuration, bidResponse)
        }

        private fun getAdUnitConfiguration(isBanner: Boolean, isRewarded: Boolean): AdUnitConfiguration {
            val configuration = AdUnitConfiguration()
            configuration.setRewarded(isRewarded)
            // Rewarded is always set. The banner format is added only for banners, so non-banner
            // loads get no ad format from this method.
            if(isBanner) {
                configuration.addAdFormat(AdFormat.BANNER)
            }
            return configuration
        }
    }
}
