package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import retrofit2.Response

/**
 * Successful waterfall answers by request, holding at most maxSize of them (0: keeps none); the
 * least recently used goes first.
 */
internal class ApiResponseCache(private val maxSize: Int) {

    private val entries = object : LinkedHashMap<Any, Response<WaterfallResponseDTO>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any, Response<WaterfallResponseDTO>>?) =
            size > maxSize
    }

    @Synchronized
    fun get(key: Any): Response<WaterfallResponseDTO>? = entries[key]

    @Synchronized
    fun put(key: Any, response: Response<WaterfallResponseDTO>) {
        if (maxSize > 0) entries[key] = response
    }

    @Synchronized
    fun clear() = entries.clear()
}
