/*
 * Contract for fetching one ad for an AdLoadData, suspending until a result is ready, plus a
 * notifyError sink for error text.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

interface AdProvider {
    /**
     * Completes with an Either of LoadFailure or LoadableResult.
     */
    suspend fun requestAd(loadData: AdLoadData): Either<LoadFailure, LoadableResult>

    fun notifyError(message: String)
}
