package com.drabenex.xmediator.core.utils

/**
 * Base URL of the ad-mediation back end, read from the system property xmediator.host (for
 * example http://127.0.0.1:8080/). Retrofit needs the trailing slash, so one is added if missing.
 */
object HostSupplier {

    const val HOST_PROPERTY = "xmediator.host"

    val host: String
        get() {
            val value = System.getProperty(HOST_PROPERTY)
                ?: throw IllegalStateException("System property $HOST_PROPERTY (back-end base URL) is not set")
            return if (value.endsWith("/")) value else "$value/"
        }
}
