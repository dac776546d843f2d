/*
 * An OkHttp interceptor built from the app key and the app info, user property and consent
 * providers. Its intercept hands the request on as received.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.infrastructure.providers.AppInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes each request on unchanged.
 */
class RequestParamsInterceptor(
    appKey: String,
    appInfoProvider: AppInfoProvider,
    userProperties: UserProperties,
    consentInfoProvider: ConsentInfoProvider,
) : Interceptor {

    /**
     * Nothing here catches, so exceptions from later interceptors or the network reach the caller
     * unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
