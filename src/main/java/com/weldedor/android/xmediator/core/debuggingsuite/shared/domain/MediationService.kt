/*
 * Stores the mediators reported to the suite and rebuilds them as Mediator models. Each adapter's
 * information is mapped to a status by AdapterStatusMapperService.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import kotlinx.coroutines.withContext

/**
 * The mediators the suite was told about, each with the installed state of its own adapter and of
 * its networks' adapters.
 */
class MediationService(
    private val mediationRepository: InMemoryMediationRepository,
    private val adapterStatusMapper: AdapterStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    fun save(mediations: List<InMemoryMediationRepository.Mediation>) = mediationRepository.save(mediations)

    /**
     * Runs on the io dispatcher and maps adapters one after another, first the mediator's own
     * adapter and then each network's. A slow mapStatus call therefore delays the whole list. The
     * result follows the repository's order.
     */
    suspend fun getList(): List<Mediator> = withContext(coroutineDispatchers.io) {
        mediationRepository.list().map { mediation ->
            Mediator(
                id = mediation.id,
                name = mediation.name,
                icon = mediation.icon,
                adapterStatus = adapterStatusMapper.mapStatus(mediation.adapter),
                networks = mediation.networks.map { adapterStatusMapper.mapStatus(it) },
                debugger = mediation.debugger,
            )
        }
    }
}
