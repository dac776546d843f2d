/*
 * Applies a successful ad load to the shared waterfall state. Under a mutex, it tags the result
 * with its origin, records it in the helper, stops tracking that load's job and moves the resolver
 * to its next step.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult.SuccessResult

// Applies a successful load under the resolver's mutex, only once per resolution.
internal suspend fun WaterfallResolver.resolveSuccess(success: SuccessResult) {
    mutexRunner.execute("") {
        // After the first success sets isDone, any later call returns here, so latestSuccess and
        // results keep only the first winner.
        if (isDone) return@execute
        isDone = true
        // The time is read before onSuccess runs, so an active instance that gets marked skipped
        // is timed up to this moment.
        val instanceStartTime = timeProvider.now()
        success.withResult(resolutionInfo = with(waterfallResolverHelper) { success.resolutionInfo.withResultReason(resultCode = FailureReason.WATERFALL_RESULT) })
            .also {
                waterfallResolverHelper.latestSuccess = it
                waterfallResolverHelper.onSuccess(result = it, instanceStartTime = instanceStartTime)
            }
        // The key is the same adapter key that jobs uses, so the finished load leaves the tracked
        // jobs before resolveNext is called.
        waterfallResolverHelper.jobs.remove(success.resolutionInfo.adapterConfiguration.key)
        resolveNext()
    }
}
