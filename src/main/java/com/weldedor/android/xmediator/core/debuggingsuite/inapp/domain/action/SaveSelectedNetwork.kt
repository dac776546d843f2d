/*
 * Stores the chosen network by passing the whole Successful status to
 * SelectedNetworkRepository.update. GetSelectedNetwork later reads back only a name from this same
 * repository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class SaveSelectedNetwork(
    private val selectedNetworkRepository: SelectedNetworkRepository
) {
    suspend fun execute(network: NetworkStatus.Successful) {
        selectedNetworkRepository.update(network)
    }
}
