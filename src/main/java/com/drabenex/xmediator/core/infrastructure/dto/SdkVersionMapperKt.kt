/*
 * Builds an SdkVersionDto from AppDetails, leaving sdkVersion at its constructor default.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

internal fun AppDetails.toSdkVersionDto(): SdkVersionDto = SdkVersionDto(
    clientVersion = clientVersion,
    adapterVersions = adapterVersions
)
