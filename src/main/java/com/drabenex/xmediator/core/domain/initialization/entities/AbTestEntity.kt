package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * An A/B test the session takes part in and the group it was put in.
 */
data class AbTestEntity(
    val id: String,
    val group: String,
)
