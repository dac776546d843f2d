/*
 * Maps a finished waterfall run into the public LoadResult. build converts each BidDetails through
 * toInstanceResult, keeping waterfall order, and takes the extras from the winner; they are empty
 * when there is no winner or it has no extras.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * Turns a waterfall outcome into the LoadResult told to the app: one entry per instance, in
 * waterfall order, and the winner's extras.
 */
object LoadResultFactory {

    fun build(loadResult: LoadResult2): LoadResult = LoadResult(
        instances = loadResult.instanceResults.map { it.toInstanceResult() },
        extras = loadResult.winningResult?.instanceResolution?.extras.orEmpty(),
    )

    private fun BidDetails.toInstanceResult(): InstanceResult {
        // A missing configured eCPM is reported as 0, so null becomes 0f.
        val information = InstanceInformation(
            id = instanceResolution.id,
            name = instanceResolution.name,
            classname = instanceResolution.network,
            ecpm = instanceResolution.ecpm ?: 0f,
        )
        // On success, the bid's eCPM goes out separately from the configured one, and adNetwork
        // falls back to the instance name when the adapter gave no sub-network.
        return when (this) {
            is BidDetails.BidPrice -> InstanceResult.Success(
                information = information,
                ecpm = ecpm,
                latencyInMillis = loadingTime,
                creativeId = loadInfo.creativeId,
                subNetworkName = loadInfo.subNetwork,
                mediation = instanceResolution.name,
                adNetwork = loadInfo.subNetwork ?: instanceResolution.name,
            )
            is BidDetails.FailedInstanceResult -> InstanceResult.Failure(information, loadingTime, error)
            is BidDetails.Unresolved -> InstanceResult.Unused(information)
        }
    }
}
