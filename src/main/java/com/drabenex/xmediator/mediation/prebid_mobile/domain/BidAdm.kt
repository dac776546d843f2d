package com.drabenex.xmediator.mediation.prebid_mobile.domain

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Supplies the ad markup of a bid, at once or after fetching it.
 */
interface BidAdm {
    fun getAdm(callback: (Either<AdapterLoadError, String>) -> Unit)
}
