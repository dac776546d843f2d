/*
 * Supplies the testable networks. Each initialization status emission is mapped to the current
 * list of Successful network statuses, and all other statuses are dropped.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> =
        debuggingSuiteRepository.getInitializationStatus().map {
            // The emitted status value is ignored and serves only to trigger a fresh read of
            // networkStatusService.
            networkStatusService.getNetworksStatus().filterIsInstance<NetworkStatus.Successful>()
        }
}
