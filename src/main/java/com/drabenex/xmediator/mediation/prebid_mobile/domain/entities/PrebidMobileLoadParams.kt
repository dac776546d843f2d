/*
 * Carries what an ad load needs: the source of the bid markup, the rewarded flag, a VAST strategy
 * name and a private test flag. Instances come from createFrom, which hands the whole map to
 * LoadParamsResolver. The result is an Either holding either these params or a load error.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.BidAdm
import com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.LoadParamsResolver

class PrebidMobileLoadParams(
    val bidAdm: BidAdm,
    val isRewarded: Boolean,
    val vastStrategy: String,
    private val test: Boolean
) {
    companion object {
        /**
         * Errors come back as an AdapterLoadError in the Either instead of being thrown; isRewarded
         * defaults to false.
         */
        fun createFrom(
            map: Map<String, Any?>?,
            isRewarded: Boolean = false,
            logTag: String
        ): Either<AdapterLoadError, PrebidMobileLoadParams> =
            LoadParamsResolver.resolve(map, isRewarded, logTag)
    }
}
