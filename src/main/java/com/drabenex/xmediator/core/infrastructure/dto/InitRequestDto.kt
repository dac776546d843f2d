/*
 * Gson-annotated body for an init request, grouping the app, SDK, device and user-property objects
 * with the test and verbose flags under fixed JSON keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class InitRequestDto(
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkVersionDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto
)
