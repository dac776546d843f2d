package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.infrastructure.providers.AppInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentInfoProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app and user a request is sent for as query parameters: the app key, the user id
 * when one is set and the device language.
 */
class RequestParamsInterceptor(
    private val appKey: String,
    @Suppress("unused") private val appInfoProvider: AppInfoProvider,
    private val userProperties: UserProperties,
    private val consentInfoProvider: ConsentInfoProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder().setQueryParameter("app_key", appKey)
        userProperties.userProperties.userId?.let { url.setQueryParameter("user_id", it) }
        val device = runBlocking { consentInfoProvider.getDeviceInfo() }
        url.setQueryParameter("language", device.language)
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
