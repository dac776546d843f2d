/*
 * Serves ad requests by passing them straight to an AdResolver, which returns the load result for
 * the placement. It keeps no state between calls, so an error report leaves nothing to refresh and
 * notifyError does nothing.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adrepository.AdResolver
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

internal class WaterfallAdProvider(
    private val placementResolver: AdResolver,
    private val adCacheType: AdCacheType
) : AdProvider {

    /**
     * The Either from resolve is returned as is. Failures come back as LoadFailure values rather
     * than being mapped here.
     */
    override suspend fun requestAd(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> {
        AdProviderLog.info {
            "$adCacheType ad manual load - ${adLoadData.placementId}"
        }
        return placementResolver.resolve(adLoadData)
    }

    override fun notifyError(placementId: String) {
        // No action needed for waterfall
    }
}
