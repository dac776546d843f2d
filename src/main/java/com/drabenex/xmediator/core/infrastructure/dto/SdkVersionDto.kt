/*
 * JSON shape for the SDK version block; sdk_version takes a fixed default string whenever a
 * constructor call omits it.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class SdkVersionDto(
    @SerializedName("sdk_version") private val sdkVersion: String = "1.110.1",
    @SerializedName("client_version") private val clientVersion: String?,
    @SerializedName("adapter_versions") private val adapterVersions: Map<String, Any>
)
