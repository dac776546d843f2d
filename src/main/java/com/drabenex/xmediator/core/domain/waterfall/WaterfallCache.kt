package com.drabenex.xmediator.core.domain.waterfall

/**
 * Cache of fetched waterfalls, holding at most maxSize entries (0: keeps none).
 */
class WaterfallCache(private val maxSize: Int)
