/*
 * Declares how waterfall configurations are read and stored: synchronously from initialization
 * data, or by placement ID through suspending fetch and save of a WaterfallResponseDTO.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.initialization.InitContext as InitializationConfig
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO

interface WaterfallRepository {
    fun loadFromInitialization(initializationConfig: InitializationConfig): Any?
    suspend fun fetchConfig(placementId: String): Any?
    suspend fun saveConfig(placementId: String, response: WaterfallResponseDTO)
}
