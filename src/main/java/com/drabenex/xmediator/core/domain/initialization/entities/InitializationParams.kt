package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * What a network is initialized with: its adapter class, its name and the parameters passed to it.
 */
data class InitializationParams(
    val className: String,
    val name: String,
    val adapterParams: Map<String, Any>,
)
