/*
 * Pairs a mapping name with a string-to-string table of networks.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class MediationNetworkMapping(
    val name: String,
    val networks: Map<String, String>,
)
