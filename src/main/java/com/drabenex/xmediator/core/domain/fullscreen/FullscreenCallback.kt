package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

/**
 * Told the outcome of a fullscreen load into the buffer.
 */
fun interface FullscreenCallback {
    fun onResult(result: Either<LoadFailure, LoadableResult>)
}
