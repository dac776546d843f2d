/*
 * Three outcomes for one instance, each exposing its InstanceInformation through the abstract
 * information property.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

/**
 * What happened to one instance of a waterfall.
 */
sealed class InstanceResult {
    abstract val information: InstanceInformation

    /**
     * ecpm here is nullable and is separate from information.ecpm.
     */
    data class Success(
        override val information: InstanceInformation,
        val ecpm: Float?,
        val latencyInMillis: Duration,
        val creativeId: String?,
        val subNetworkName: String?,
        val mediation: String?,
        val adNetwork: String?,
    ) : InstanceResult()

    data class Failure(
        override val information: InstanceInformation,
        val latencyInMillis: Duration,
        val error: InstanceError,
    ) : InstanceResult()

    /**
     * Unused carries only the information, with no latency or error.
     */
    data class Unused(override val information: InstanceInformation) : InstanceResult()
}
