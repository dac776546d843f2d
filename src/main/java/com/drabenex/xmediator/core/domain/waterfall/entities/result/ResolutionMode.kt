package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * FAST resolves the fast-first-impression instances, BASIC the whole waterfall.
 */
enum class ResolutionMode(val value: String) {
    FAST("fast"),
    BASIC("basic"),
}
