/*
 * Maps each partner to a NetworkStatus on the IO dispatcher, reading the registry's versions once
 * per call and matching them by partner name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionRegistry
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

/**
 * Looks each partner's adapter class up by name; the version is the one the registry read for
 * that network.
 */
class ReflectionNetworkStatusMapperService(
    private val adapterVersionRegistry: AdapterVersionRegistry,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {
    override suspend fun toNetworksStatus(adapters: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            val versions = adapterVersionRegistry.getAdapterVersions()
            // Keys are partner names, not ids. A partner whose name is not in the registry gets a
            // null version but is still checked by class.
            adapters.map { it.toNetworkStatus(versions[it.name]?.toString()) }
        }
}
