package com.drabenex.xmediator.core.infrastructure.api.interceptors

import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * The one interceptor the shared OkHttp client holds. Interceptors added later are run in the
 * order they were added, each passing its request on to the next, the last to the network.
 */
object CompositeInterceptor : Interceptor {

    private val interceptors = CopyOnWriteArrayList<Interceptor>()

    fun add(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    override fun intercept(chain: Interceptor.Chain): Response =
        Step(chain, interceptors.toList(), 0, chain.request()).proceed(chain.request())

    private class Step(
        private val chain: Interceptor.Chain,
        private val steps: List<Interceptor>,
        private val index: Int,
        private val request: Request,
    ) : Interceptor.Chain by chain {

        override fun request(): Request = request

        override fun proceed(request: Request): Response =
            if (index < steps.size) {
                steps[index].intercept(Step(chain, steps, index + 1, request))
            } else {
                chain.proceed(request)
            }
    }
}
