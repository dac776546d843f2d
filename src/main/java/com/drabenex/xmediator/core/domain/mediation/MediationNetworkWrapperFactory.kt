/*
 * Builds the AdapterLoader that wraps one initializable network together with the shared
 * dispatchers, stats, consent, time and user-properties services.
 * CachingMediationNetworkWrapperProvider calls it only when it has no loader for a class name and
 * then keeps the result, so each network gets one loader.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

/**
 * Wraps a network in an AdapterLoader that shares these services.
 */
internal class MediationNetworkWrapperFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: ConsentRepository,
    private val timeProvider: TimeProvider,
    private val userPropertiesService: UserPropertiesService,
) {
    /**
     * Each call makes a new loader; reuse comes from the caller's cache.
     */
    fun create(network: InitializableNetwork): AdapterLoader = AdapterLoader(
        network,
        coroutineDispatchers,
        statsRepository,
        consentRepository,
        timeProvider,
        userPropertiesService,
    )
}
