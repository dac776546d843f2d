/*
 * Handles a fetched waterfall by logging its instances and then starting the load phase.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal class ProcessResultLambda(
    private val repository: AdRepositoryContext,
    private val waterfall: Waterfall,
) {
    /**
     * The expression body returns whatever loadPhase returns.
     */
    suspend operator fun invoke() =
        with(repository) {
            logWaterfallInstances(waterfall, waterfall.fastImpressionInstances)
            loadPhase(waterfall)
        }
}
