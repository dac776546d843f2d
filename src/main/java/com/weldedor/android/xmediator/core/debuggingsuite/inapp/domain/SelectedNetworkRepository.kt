/*
 * Reads, watches, sets and clears the network picked for in-app testing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow

/**
 * Suspend functions for the network chosen for in-app testing.
 */
interface SelectedNetworkRepository {
    suspend fun readNetworkName(): String?

    suspend fun readNetworkNameAsFlow(): Flow<String?>

    /**
     * Takes only Successful statuses, the kind that can be picked for testing.
     */
    suspend fun update(network: NetworkStatus.Successful)

    suspend fun clearSelectedNetwork()
}
