/*
 * Serves ad requests from an AdRepository2 for one cache type. Loads suspend the caller until the
 * repository returns its Either result. Error reports are handed to a background scope, where the
 * repository resolves the placement again without blocking the caller.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepository2
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class RepositoryAdProvider(
    private val adRepositoryService: AdRepository2,
    private val adCacheType: AdCacheType,
    coroutineDispatchers: CoroutineDispatchers,
) : AdProvider {

    /**
     * SupervisorJob keeps the scope usable after a launched resolve fails, so later notifyError
     * calls can still launch. Nothing in this class cancels the scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.background)

    override suspend fun requestAd(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> {
        AdProviderLog.info {
            "$adCacheType ad repository load - ${adLoadData.placementId}"
        }
        return adRepositoryService.loadAd(adLoadData)
    }

    /**
     * Returns as soon as the coroutine is launched, and the resolve runs later on the background
     * dispatcher. Two calls for the same placement launch two independent resolves.
     */
    override fun notifyError(placementId: String) {
        scope.launch {
            AdProviderLog.info {
                "$adCacheType ad close- $placementId"
            }
            adRepositoryService.resolvePlacement(placementId)
        }
    }
}
