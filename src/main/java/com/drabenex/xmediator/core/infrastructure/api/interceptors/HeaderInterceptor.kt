package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Names the SDK that sends each request in x3m- headers, as the waterfall requests name their
 * placement and ad type.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("x3m-platform", PLATFORM)
                .header("x3m-sdk-version", SDK_VERSION)
                .build()
        )

    private companion object {
        const val PLATFORM = "android"
        const val SDK_VERSION = "1.110.1"
    }
}
