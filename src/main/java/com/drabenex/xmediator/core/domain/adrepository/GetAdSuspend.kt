package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either

/**
 *   Loads an ad for the provided [placementId] and invokes [AdRepository2.refill]
 *  after the operation is completed.
 */
internal suspend fun AdRepository2.getAdSuspend(placementId: String) {
    // Resolving runs outside runExclusive, so the exclusive section is not held while loading.
    // Only the outcome bookkeeping and the refill run inside it.
    val result = adPlacementResolver.resolve(AdLoadData(placementId, CustomProperties()))
    this.runExclusive {
        when (result) {
            is Either.Success -> {
                onLoadSuccess(placementId)
            }
            is Either.Error -> {
                onLoadFailed(placementId, result.error)
            }
        }
        refill()
    }
}
