/*
 * Value record for one mediator: its identity and icon, its own adapter status, one adapter status
 * per network, and a nullable debugger.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class Mediator(
    val id: String,
    val name: String,
    val icon: MediatorIcon,
    val adapterStatus: AdapterStatus,
    val networks: List<AdapterStatus>,
    val debugger: MediatorDebugger?
)
