package com.drabenex.xmediator.core.infrastructure.api.interceptors

import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Numbers the requests sent in this process: each one carries the query parameter request_number,
 * counting up from start.
 */
class QueryInterceptor(start: Int) : Interceptor {

    private val counter = AtomicInteger(start)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
            .setQueryParameter("request_number", counter.getAndIncrement().toString())
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
