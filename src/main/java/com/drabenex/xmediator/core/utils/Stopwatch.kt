package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.core.TimeProvider

/**
 * A start time (null when not running) with the clock it was read from.
 */
class Stopwatch(
    var startTime: Long? = null,
    val timeProvider: TimeProvider = Clock(),
)
