/*
 * A sealed pair of outcomes: both expose name, and only Failure adds an InstanceError.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Outcome of initializing one mediation network.
 */
sealed class NetworkInitResult {
    abstract val name: String

    data class Success(override val name: String) : NetworkInitResult()
    data class Failure(override val name: String, val error: InstanceError) : NetworkInitResult()
}
