/*
 * Contract for one link of a chain that turns raw load parameters into PrebidMobileLoadParams or
 * an AdapterLoadError. A link either answers itself or forwards the same arguments onward.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams

interface LoadParamsChain {
    fun create(
        params: Map<String, Any>?,
        isRewarded: Boolean,
        logTag: String
    ): Either<AdapterLoadError, PrebidMobileLoadParams>
}
