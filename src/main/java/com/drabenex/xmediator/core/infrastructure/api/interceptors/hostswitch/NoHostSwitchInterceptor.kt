package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Used when host switching is off: every request goes to the host it names.
 */
class NoHostSwitchInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
