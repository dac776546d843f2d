package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes each request on unchanged.
 */
class QueryInterceptor(start: Int) : Interceptor {

    /**
     * Returns whatever chain.proceed gives for the received request, so responses and exceptions
     * pass straight through.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
