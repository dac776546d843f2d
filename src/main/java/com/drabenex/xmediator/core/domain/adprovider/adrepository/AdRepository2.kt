/*
 * Declares the suspending contract for a repository serving one ad cache type: loading an ad into
 * either a LoadFailure or a LoadableResult, caching ads from an ad-type configuration, and
 * resolving a placement by id.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

internal interface AdRepository2 {

    suspend fun loadAd(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult>
    suspend fun cacheAd(adTypeConfig: AdTypeConfig)
    suspend fun resolvePlacement(placementId: String)
}
