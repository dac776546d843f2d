package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request to the host HostSwitchService chose, keeping its path and query. A request
 * that cannot reach its host makes the service look for another one. The ping itself always goes
 * to the configured host, unchanged.
 */
class HostSwitchInterceptor(private val hostSwitchService: HostSwitchService) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.encodedPath == PING_PATH) return chain.proceed(request)
        val host = hostSwitchService.currentHost()
        val switched = if (host == null) {
            request
        } else {
            request.newBuilder()
                .url(request.url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build())
                .build()
        }
        try {
            return chain.proceed(switched)
        } catch (exception: IOException) {
            hostSwitchService.onHostUnreachable()
            throw exception
        }
    }

    private companion object {
        const val PING_PATH = "/xmediator/ping"
    }
}
