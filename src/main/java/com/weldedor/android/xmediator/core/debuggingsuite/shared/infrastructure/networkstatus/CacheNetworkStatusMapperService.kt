package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

/**
 * Maps partners through the mapper, lets each provider replace the statuses of the networks it
 * knows better (by name), and keeps the result for the same partner list.
 */
class CacheNetworkStatusMapperService(
    private val mapper: NetworkStatusMapperService,
    private val providers: List<NetworkStatusProvider>,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {

    @Volatile
    private var cache: Pair<List<Partner>, List<NetworkStatus>>? = null

    override suspend fun toNetworksStatus(adapters: List<Partner>): List<NetworkStatus> {
        cache?.let { (partners, statuses) -> if (partners == adapters) return statuses }
        return withContext(coroutineDispatchers.io) {
            val overrides = providers.flatMap { it.provideFor(adapters) }.associateBy { it.name }
            mapper.toNetworksStatus(adapters)
                .map { overrides[it.name] ?: it }
                .also { cache = adapters to it }
        }
    }
}
