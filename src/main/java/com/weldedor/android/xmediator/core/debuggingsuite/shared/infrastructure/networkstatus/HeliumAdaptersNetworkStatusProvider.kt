package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.withContext

/**
 * Helium partners are reported by their own adapter class, without a registry version (Helium
 * adapters carry none).
 */
class HeliumAdaptersNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusProvider {
    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            partners.filter { it.name.contains("helium", ignoreCase = true) }
                .map { it.toNetworkStatus(null) }
        }
}
