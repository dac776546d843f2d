/*
 * Identifies the app and SDK for requests; platform and sdkVersion have fixed defaults, and
 * clientVersion may be null.
 */
package com.drabenex.xmediator.core.domain.core

data class AppDetails(
        val appKey: String,
        val platform: String = "android",
        val sdkVersion: String = "1.110.1",
        val bundleId: String,
        val appVersion: String,
        val clientVersion: String?,
        val adapterVersions: LinkedHashMap<String, Any>,
)
