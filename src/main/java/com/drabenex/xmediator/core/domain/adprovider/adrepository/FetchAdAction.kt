/*
 * Resolves one placement key through the filler's resolver, then under the filler's semaphore
 * refreshes that placement on success or hands the error to the filler, and reloads fillers in
 * both cases.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either

internal class FetchAdAction(private val filler: FillerAdRepository, private val key: String) {
    suspend operator fun invoke() {
        val loadResult = filler.adPlacementResolver.resolve(AdLoadData(key, CustomProperties()))
        filler.semaphore.execute("") {
            when (loadResult) {
                is Either.Success -> filler.refreshPlacement(key)
                is Either.Error -> filler.handleLoadResult(key, loadResult.error)
            }
            filler.reloadFillers()
        }
    }
}
