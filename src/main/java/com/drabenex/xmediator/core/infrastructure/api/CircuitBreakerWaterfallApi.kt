package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreLocalWaterfallRepository
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * A circuit breaker in front of api. Answers whose HTTP code is one of the configured error codes
 * are counted; when errorCountThreshold of them come in a row the circuit opens for
 * openCircuitTime milliseconds. While it is open no request reaches api: a first waterfall is
 * answered with the one last stored for its placement and ad type, and anything else with a 503.
 * Each successful first waterfall is stored for that use and closes the count.
 */
internal class CircuitBreakerWaterfallApi(
    private val api: WaterfallApi,
    private val localWaterfallRepository: DataStoreLocalWaterfallRepository,
    private val dispatchers: CoroutineDispatchers,
    private val configuration: CircuitBreakerConfigurationDTO,
) : WaterfallApi {

    private var errorCount = 0
    private var openedAt: Long? = null

    override suspend fun postWaterfall(
        waterfallRequestDTO: WaterfallRequestDTO,
        placementId: String,
        adType: String,
    ): Response<WaterfallResponseDTO> {
        if (isOpen()) {
            val stored = withContext(dispatchers.io) { localWaterfallRepository.get(placementId, adType) }
            return stored?.let { Response.success(it) } ?: circuitOpenResponse()
        }
        val response = api.postWaterfall(waterfallRequestDTO, placementId, adType)
        register(response)
        val body = response.body()
        if (response.isSuccessful && body != null) {
            withContext(dispatchers.io) { localWaterfallRepository.save(placementId, adType, body) }
        }
        return response
    }

    override suspend fun postNextWaterfall(
        waterfallResultRequestDTO: WaterfallResultRequestDTO,
        placementId: String,
        adType: String,
    ): Response<WaterfallResponseDTO> {
        if (isOpen()) return circuitOpenResponse()
        return api.postNextWaterfall(waterfallResultRequestDTO, placementId, adType).also { register(it) }
    }

    @Synchronized
    private fun isOpen(): Boolean {
        val opened = openedAt ?: return false
        if (System.currentTimeMillis() - opened < configuration.openCircuitTime) return true
        openedAt = null
        return false
    }

    @Synchronized
    private fun register(response: Response<WaterfallResponseDTO>) {
        if (response.code() !in configuration.errorCodes) {
            errorCount = 0
            return
        }
        errorCount++
        if (errorCount >= configuration.errorCountThreshold) {
            openedAt = System.currentTimeMillis()
            errorCount = 0
        }
    }

    private fun circuitOpenResponse(): Response<WaterfallResponseDTO> =
        Response.error(HTTP_SERVICE_UNAVAILABLE, "Circuit open".toResponseBody())

    private companion object {
        const val HTTP_SERVICE_UNAVAILABLE = 503
    }
}
