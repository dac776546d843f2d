package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

interface NetworkStatusProvider {

    /**
     * Suspending lookup of network statuses for the given partners.
     */
    suspend fun provideFor(partners: List<Partner>): List<NetworkStatus>
}
