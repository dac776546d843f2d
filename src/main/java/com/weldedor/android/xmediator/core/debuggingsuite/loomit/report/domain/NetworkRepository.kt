package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

/**
 * The networks the suite knows by id (names, logos, vendor ids).
 */
interface NetworkRepository {
    fun list(): List<Network>

    suspend fun listById(ids: List<String>): List<Network>
}
