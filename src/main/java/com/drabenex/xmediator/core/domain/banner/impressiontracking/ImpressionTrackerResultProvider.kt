package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultProvider

/**
 * The fixed waterfall result of a shown banner, for tracking.
 */
class ImpressionTrackerResultProvider(private val loadResult: LoadResult2) : ResultProvider {

    override fun getResult(): LoadResult2 = loadResult

    fun waterfallResult(): LoadResult2 = loadResult
}
