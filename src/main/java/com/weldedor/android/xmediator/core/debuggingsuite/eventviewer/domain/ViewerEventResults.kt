package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResolution
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

/**
 * The winning instance of a filled waterfall.
 */
internal fun LoadResult2.successfulResult(): BidDetails.BidPrice? = winningResult

/**
 * The ad network that served: the sub-network a mediator reported, else the instance's network.
 */
internal fun BidDetails.BidPrice.networkName(): String = loadInfo.subNetwork ?: instanceResolution.name

/**
 * The mediating instance, when the winner was served by a sub-network of it.
 */
internal val BidDetails.BidPrice.mediationAdapter: InstanceResolution?
    get() = instanceResolution.takeIf { loadInfo.subNetwork != null }

internal val InstanceResolution.adapterName: String
    get() = name
