/*
 * Each call builds a Key from the current session id, the request body, the placement id and the
 * ad type, and cached() looks that Key up before calling api. Only successful answers with a body
 * are stored. First and next requests use separate ApiResponseCache instances, each with its own
 * size limit. A session change clears both through the observer registered at construction.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import retrofit2.Response

/**
 * Answers a waterfall request that was already answered successfully in this initialization
 * session from the cache; anything else goes to api. Both caches are emptied when a new session
 * starts.
 */
internal class CachingWaterfallApi(
    private val api: WaterfallApi,
    private val waterfallCache: ApiResponseCache,
    private val nextWaterfallCache: ApiResponseCache,
    private val initializationSession: InitializationSession,
) : WaterfallApi {

    /**
     * Lookups rely on data class equality, so a request hits only when its body equals an earlier
     * one. The session id in the Key keeps entries from an earlier session from matching even
     * before they are cleared.
     */
    private data class Key(val sessionId: String, val body: Any, val placementId: String, val adType: String)

    init {
        initializationSession.sessionChangeObservers.add {
            waterfallCache.clear()
            nextWaterfallCache.clear()
        }
    }

    override suspend fun postWaterfall(
        waterfallRequestDTO: WaterfallRequestDTO,
        placementId: String,
        adType: String,
    ): Response<WaterfallResponseDTO> =
        cached(waterfallCache, Key(initializationSession.sessionId(), waterfallRequestDTO, placementId, adType)) {
            api.postWaterfall(waterfallRequestDTO, placementId, adType)
        }

    override suspend fun postNextWaterfall(
        waterfallResultRequestDTO: WaterfallResultRequestDTO,
        placementId: String,
        adType: String,
    ): Response<WaterfallResponseDTO> =
        cached(nextWaterfallCache, Key(initializationSession.sessionId(), waterfallResultRequestDTO, placementId, adType)) {
            api.postNextWaterfall(waterfallResultRequestDTO, placementId, adType)
        }

    private suspend fun cached(
        cache: ApiResponseCache,
        key: Key,
        post: suspend () -> Response<WaterfallResponseDTO>,
    ): Response<WaterfallResponseDTO> {
        // A hit returns the very Response object that was stored.
        cache.get(key)?.let { return it }
        val response = post()
        // Error answers and empty bodies are not kept, so the same request goes to api again next
        // time.
        if (response.isSuccessful && response.body() != null) cache.put(key, response)
        return response
    }
}
