/*
 * Builds the shared tracking test data: an AppDetails for app-key and com.example, and
 * notificationPayload. notificationPayload assembles a NotificationPayload around a filled
 * LoadResult2 for placement-1 whose single instance is also its winner. Callers vary only the
 * ShowDetails and the AdType, and every other field is fixed. The one exception is eventId, a
 * fresh random UUID per call, so two payloads built in one test are distinct events.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.banner.RefreshInterval
import com.drabenex.xmediator.core.domain.consent.CmpConsent
import com.drabenex.xmediator.core.domain.consent.CmpConsentInformation
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResolution
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallSettings
import java.util.UUID
import kotlin.time.Duration.Companion.milliseconds

/**
 * Test data: the app, and an event payload of a filled interstitial load of placement-1.
 */
val testAppDetails = AppDetails(appKey = "app-key", bundleId = "com.example", appVersion = "1.0", clientVersion = null, adapterVersions = linkedMapOf())

/**
 * The defaults give an interstitial load with no show details. EventBatcherTest passes ShowDetails
 * for impression and impression-error events, and AdType.BANNER for the banner-trigger case.
 */
fun notificationPayload(showDetails: ShowDetails? = null, type: AdType = AdType.INTERSTITIAL): NotificationPayload {
    // The winner bids 2.5, matching the 2.5 eCPM of its InstanceResolution, and reports under
    // networkA, the value EventBatcherTest reads back as the impression's network field.
    val winner = BidDetails.BidPrice(
        InstanceResolution("instance-1", "instance", "networkA", 2.5f, null, false, 1, null, null),
        2.5f,
        30.milliseconds,
    )
    // The same type argument feeds both the load result's adType and the payload's type, so the
    // two never disagree within one fixture.
    val result = LoadResult2(
        placementId = "placement-1",
        adType = type,
        lifecycleInfo = LifecycleInfo("lifecycle-1", 0, Clock(), 15),
        waterfallId = "waterfall-1",
        waterfallInfo = WaterfallInfo(),
        filled = true,
        winningResult = winner,
        instanceResults = listOf(winner),
        mainResolutionMode = ResolutionMode.BASIC,
        secondaryResolutionMode = null,
        phase = null,
        bannerSettings = WaterfallSettings(RefreshInterval.Disabled.INSTANCE, null),
        notifyParams = null,
    )
    // The winner appears three times: as winningResult, as the only entry of instanceResults and
    // as winnerInstance. The placement id sits on both the load result and the payload. The stats,
    // global stats and ad-repository report are all empty maps.
    return NotificationPayload(
        eventId = UUID.randomUUID().toString(),
        placementId = "placement-1",
        sessionId = "session-1",
        appDetails = testAppDetails,
        loadResult = result,
        stats = emptyMap(),
        userProperties = UserProperties(userId = "user-1"),
        type = type,
        device = DeviceInfo("15", "robolectric", "robolectric", "en"),
        showDetails = showDetails,
        consent = CmpConsent(ConsentInformation(hasUserConsent = true), CmpConsentInformation(), null),
        adOpportunityReport = null,
        globalStatsReport = GlobalStatsReport(emptyMap()),
        adSpace = null,
        winnerInstance = winner,
        sessionScope = SessionScope(AdRepositoryReport(LinkedHashMap())),
        discardedCachedInstances = null,
        waterfallInfo = WaterfallInfo(),
    )
}
