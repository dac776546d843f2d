/*
 * Contract for suspending ad loads that return either a load error or a successful MAX bid.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface AdLoader {
    suspend fun load(): Either<AdapterLoadError, MaxBidSuccess>
}
