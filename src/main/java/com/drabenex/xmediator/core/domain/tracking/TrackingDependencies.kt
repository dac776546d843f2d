/*
 * Groups the notifier, clock and stats tracker that tracking code needs, so they travel as one
 * object.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider

internal class TrackingDependencies(
    val notifierService: AdTrackingAction,
    val timeProvider: TimeProvider,
    val adsEventsTracker: AdsEventsTracker,
)
