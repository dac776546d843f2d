/*
 * Keeps one list of mediators in memory. save replaces the whole list, and list returns the latest
 * saved one, or an empty list before any save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

/**
 * Holds the mediators of the last suite init response, as the suite was told about them.
 */
class InMemoryMediationRepository {
    data class Mediation(
        val id: String,
        val name: String,
        val icon: MediatorIcon,
        val adapter: AdapterInformation,
        val networks: List<AdapterInformation>,
        val debugger: MediatorDebugger?,
    )

    @Volatile
    private var mediations: List<Mediation> = emptyList()

    fun save(mediations: List<Mediation>) {
        /**
         * The copy keeps later changes to the caller's list from reaching readers. Volatile makes
         * the new list visible across threads.
         */
        this.mediations = mediations.toList()
    }

    fun list(): List<Mediation> = mediations
}
