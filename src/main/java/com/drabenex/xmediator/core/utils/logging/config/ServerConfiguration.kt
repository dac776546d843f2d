package com.drabenex.xmediator.core.utils.logging.config

import okhttp3.HttpUrl

class ServerConfiguration(bulkEndpoint: String, val token: String) {

    val endpoint: String = bulkEndpoint

    // The endpoint is valid when its scheme and host (without any port) can build an HttpUrl
    fun isValidUrl() = try {
        HttpUrl.Builder()
            .scheme(endpoint.substringBefore("://"))
            .host(endpoint.substringAfter("://").substringBefore("/").substringBefore(":"))
            .build()
        true
    } catch (ignored: Throwable) {
        false
    }
}
