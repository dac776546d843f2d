/*
 * Receives instance outcomes from the loaders: successes through the suspending notify, failures
 * and timeouts through the two plain callbacks.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * Told what loading each waterfall instance gave.
 */
internal interface WaterfallObserver {
    fun addListener(failure: WaterfallResult.Failure)

    suspend fun notify(success: WaterfallResult.Success)

    fun removeListener(failure: WaterfallResult.Failure)
}
