/*
 * Declares the calls a repository makes outward: fetching an ad for load data, which yields either
 * a LoadFailure or a LoadableResult, starting the filler with an ad type config, and logging.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

interface AdRepositoryCallbacks {
    suspend fun fetchAd(data: AdLoadData): Either<LoadFailure, LoadableResult>
    fun startFiller(adTypeConfig: AdTypeConfig)
    fun logMessage(message: String)
}
