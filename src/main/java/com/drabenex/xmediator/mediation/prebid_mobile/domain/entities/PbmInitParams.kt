/*
 * Builds the Prebid Mobile start-up settings from a loose parameter map: a debug flag, consent
 * flags, the banner timeout in milliseconds and a switch for the banner-timeout handling. Consent
 * parsing is handed to Consent.createFrom on the same map.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

data class PbmInitParams(
    val debug: Boolean,
    val consent: Consent,
    val bannerTimeout: Long,
    val isFixBannerTimeoutDisabled: Boolean
) {
    companion object {
        private const val BANNER_TIMEOUT = "banner_timeout"

        @Suppress("MagicNumber")
        fun createFrom(params: Map<String, Any>): PbmInitParams {
            // A missing key gives the text "null", so debug is false; only a case-insensitive
            // "true" turns it on.
            val debug = java.lang.Boolean.parseBoolean(params["verbose"].toString())
            // Any number counts (JSON numbers arrive as Double); other values fall back to 10000.
            val bannerTimeout = (params[BANNER_TIMEOUT] as? Number)?.toLong() ?: 10000L
            val consent = Consent.createFrom(params)
            return PbmInitParams(
                debug,
                consent,
                bannerTimeout,
                params.containsKey("pbm_fix_banner_timeout_disabled")
            )
        }
    }
}
