/*
 * Starts the ad provider layer. It logs once, then suspends while the repository initializer runs
 * with the adConfig read from the session parameters.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryInitializer
import com.drabenex.xmediator.core.domain.initialization.InitContext
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository

internal class AdProviderStarter(private val adRepositoryStarter: AdRepositoryInitializer) {

    /**
     * The session parameters object is reached only through the InitContext type, so only the
     * adConfig it exposes is used here.
     */
    private val sessionParamsRepository: InitContext = SessionParamsRepository

    suspend fun start() {
        AdProviderLog.info { "Starting ad provider" }
        adRepositoryStarter.initialize(sessionParamsRepository.adConfig)
    }
}
