package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

/**
 * Kotlin form of NetworkStatusMapperService.java (D1).
 */
interface NetworkStatusMapperService {
    /**
     * Suspends; turns the partner list into network statuses.
     */
    suspend fun toNetworksStatus(adapters: List<Partner>): List<NetworkStatus>
}
