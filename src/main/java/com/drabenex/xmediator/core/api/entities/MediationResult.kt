/*
 * Collects the initialization outcomes of every network into one result.
 */
package com.drabenex.xmediator.core.api.entities

data class MediationResult(val networks: List<NetworkInitResult>)
