/*
 * Checks the stored selected network name against the current network statuses and returns it only
 * when a Successful status has the same name. executeAsFlow runs execute again each time the
 * initialization status emits, so the result follows initialization progress.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService
) {
    fun executeAsFlow(): Flow<String?> = flow {
        emitAll(debuggingSuiteRepository.getInitializationStatus().map { execute() })
    }

    suspend fun execute(): String? {
        // With no stored name this returns null at once and never queries the statuses.
        val networkName = selectedNetworkRepository.readNetworkName() ?: return null

        // A stored name that matches no Successful status, whether it matches another status or
        // none, also gives null.
        return networkStatusService.getNetworksStatus()
            .filterIsInstance<NetworkStatus.Successful>()
            .firstOrNull {
                it.name == networkName
            }?.name
    }

}
