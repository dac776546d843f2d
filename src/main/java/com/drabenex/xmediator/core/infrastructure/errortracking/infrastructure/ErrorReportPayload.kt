/*
 * Defines the JSON body of an error report. The session, app, SDK, user, consent, device and
 * lifetime-scope data wrap an ErrorDetailsDto, and Gson names each field through SerializedName.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AbTestDto
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.LifetimeScope
import com.drabenex.xmediator.core.infrastructure.dto.SdkVersionDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.google.gson.annotations.SerializedName

/**
 * The fields are private vals, so Kotlin makes no getters and nothing outside the class can read
 * them; only reflection-based serialization uses them. By default Gson leaves the nullable fields
 * out of the output when they are null: appStatus, device, lts and abTests.
 */
internal class ErrorReportPayload(
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("app")
    private val app: AppDto,
    @SerializedName("sdk")
    private val sdk: SdkVersionDto,
    @SerializedName("app_status")
    private val appStatus: AppStatusDto?,
    @SerializedName("user_properties")
    private val userProperties: UserPropertiesDto,
    @SerializedName("test")
    private val test: Boolean,
    @SerializedName("verbose")
    private val verbose: Boolean,
    @SerializedName("device")
    private val device: DeviceDto?,
    @SerializedName("error_details")
    private val errorDetails: ErrorDetailsDto,
    @SerializedName("consent")
    private val consentInformation: ConsentDTO,
    @SerializedName("lts")
    private val lts: LifetimeScope?,
    @SerializedName("ab_tests")
    private val abTests: List<AbTestDto>?,
)
