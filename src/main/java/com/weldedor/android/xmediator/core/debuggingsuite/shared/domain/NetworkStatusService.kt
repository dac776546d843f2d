/*
 * Reads the partners stored from the last init response and asks the mapper to turn them into
 * network statuses on the io dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import kotlinx.coroutines.withContext

/**
 * Status of each network partner of the last init response.
 */
class NetworkStatusService(
    private val x3mNetworkRepository: X3MInMemoryNetworkRepository,
    private val networkStatusMapper: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    /**
     * Each call maps the repository's current list afresh, and nothing is cached between calls.
     */
    suspend fun getNetworksStatus(): List<NetworkStatus> = withContext(coroutineDispatchers.io) {
        networkStatusMapper.toNetworksStatus(x3mNetworkRepository.list())
    }
}
