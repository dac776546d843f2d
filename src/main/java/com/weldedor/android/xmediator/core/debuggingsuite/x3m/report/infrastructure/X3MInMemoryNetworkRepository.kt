package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

/**
 * Holds the network partners of the last successful init response.
 */
class X3MInMemoryNetworkRepository {
    @Volatile
    private var partners: List<Partner> = emptyList()

    fun save(partners: List<Partner>) {
        this.partners = partners.toList()
    }

    fun list(): List<Partner> = partners
}
