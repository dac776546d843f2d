/*
 * Holds one mediation's report row for display, including its per-network rows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

/**
 * Versions default to null and missingAdapter to false, so only name, icon, networks and debugger
 * must be given.
 */
internal data class MediationInfoUI(
    val name: String,
    val sdkVersion: String? = null,
    val adapterVersion: String? = null,
    val missingAdapter: Boolean = false,
    val icon: MediatorIcon?,
    val networks: List<NetworkInfoUI>,
    val debugger: MediatorDebugger?,
)
