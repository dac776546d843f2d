package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

interface NetworkStatusMapperService {
    /**
     * Suspends; turns the partner list into network statuses.
     */
    suspend fun toNetworksStatus(adapters: List<Partner>): List<NetworkStatus>
}
