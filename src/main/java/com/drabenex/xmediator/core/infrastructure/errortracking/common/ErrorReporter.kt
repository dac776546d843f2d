/*
 * Turns a stored ErrorReport into the ErrorReportPayload that ReportErrors posts, adding its
 * context when the report is sent rather than when the error happened. The device facts come from
 * the consent info provider and the app and SDK versions from AppDetails; the caller passes in the
 * session, user, consent and flags. So a report saved in an earlier run goes out with the current
 * run's user properties, consent and device. App status and lts are always null.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.infrastructure.dto.AbTestDto
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkVersionDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorDetailsDto
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportPayload
import com.drabenex.xmediator.core.infrastructure.providers.ConsentInfoProvider

/**
 * Builds the request body of an error report: the report itself with the app, user, consent and
 * device it happened on.
 */
internal class ErrorReporter(private val consentInfoProvider: ConsentInfoProvider) {

    /**
     * ReportErrors reads the session id, user properties and consent just before each send and
     * passes them in here, so they describe the sending session.
     */
    suspend fun toPayload(
        report: ErrorReport,
        sessionId: String,
        sdkConfig: AppDetails,
        userProperties: UserProperties,
        consent: CmpConsent,
        test: Boolean,
        verbose: Boolean,
    ): ErrorReportPayload {
        // The device is read once per payload, and its four fields fill DeviceDto below.
        val device = consentInfoProvider.getDeviceInfo()
        // Missing parts of the report fall back in different ways. A stackTrace of "a|b" becomes
        // ["a", "b"], and a null one becomes an empty list. Null toggles become an empty set, but
        // null abTests stays null.
        return ErrorReportPayload(
            sessionId = sessionId,
            app = AppDto(sdkConfig.appKey, sdkConfig.platform, sdkConfig.bundleId, sdkConfig.appVersion),
            sdk = sdkConfig.toSdkVersionDto(),
            appStatus = null,
            userProperties = UserPropertiesDto(userProperties.userId, userProperties.customProperties.all),
            test = test,
            verbose = verbose,
            device = DeviceDto(device.osVersion, device.manufacturer, device.model, device.language),
            errorDetails = ErrorDetailsDto(
                timestamp = report.timestamp,
                type = report.type,
                component = report.component,
                threadCount = report.threadCount,
                message = report.message,
                // The stack frames are kept joined with "|" in the report.
                stacktrace = report.stackTrace?.split("|") ?: emptyList(),
                toggles = report.toggles ?: emptySet(),
            ),
            consentInformation = ConsentDTO.from(consent),
            lts = null,
            abTests = report.abTests?.map { AbTestDto(it.id, it.group) },
        )
    }
}
