package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * Who placed an instance in the waterfall: the mediation back end itself (X3M) or another source.
 */
enum class ResultSource {
    X3M,
    OTHER,
}
