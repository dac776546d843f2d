/*
 * Gathers what is sent to start a session: session id, test and verbose flags, and user, app,
 * device, status and consent data. It also carries stats reports, plus optional placement ids and
 * debugging data.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * placementIds, sessionStatsReportTimeSeries and debugging are nullable, so a request can be built
 * without them. The generated equality compares all twelve properties, including both stats
 * reports.
 */
data class InitializationRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val userProperties: UserProperties,
    val placementIds: Set<String>?,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val appStatus: AppStatus,
    val consent: CmpConsent,
    val globalStatsReport: GlobalStatsReport,
    val sessionStatsReportTimeSeries: SegmentStats?,
    val debugging: Debugging?,
)
