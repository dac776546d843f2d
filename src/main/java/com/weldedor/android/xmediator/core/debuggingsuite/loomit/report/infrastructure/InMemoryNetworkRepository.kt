/*
 * Keeps the network list in memory, and both reads use whatever list the last save stored, which
 * is empty before any save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

/**
 * Holds the network list of the last suite init response; save replaces it.
 */
class InMemoryNetworkRepository : NetworkRepository {
    @Volatile
    private var networks: List<Network> = emptyList()

    fun save(networks: List<Network>) {
        this.networks = networks.toList()
    }

    override fun list(): List<Network> = networks

    /**
     * The result keeps stored order rather than the order of ids. Unknown ids are skipped.
     */
    override suspend fun listById(ids: List<String>): List<Network> = networks.filter { it.id in ids }
}
