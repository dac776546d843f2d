package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Asks the back end which host to use. Returns the x3m-response of a successful ping, or null
 * when the back end cannot be reached or answers with an error.
 */
class PingService(private val pingApi: PingApi) {

    @Suppress("TooGenericExceptionCaught")
    suspend fun ping(): String? =
        try {
            val response = pingApi.ping()
            if (response.isSuccessful) response.body()?.response else null
        } catch (exception: Exception) {
            XMediatorLogger.warning(HOST_SWITCH_CATEGORY) { "Ping failed: ${exception.message}" }
            null
        }
}

internal const val HOST_SWITCH_CATEGORY = "HOST-SWITCH"
