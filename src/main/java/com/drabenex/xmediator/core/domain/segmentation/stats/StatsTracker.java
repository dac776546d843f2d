/*
 * Defines a tracker that takes revenue and duration figures per ad type, plus session events, and
 * exposes SegmentStats through a snapshot. Flush is the only suspending call.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats;

import com.drabenex.xmediator.core.domain.initialization.InitializationParams;
import com.drabenex.xmediator.core.domain.tracking.DurationEvent;
import com.drabenex.xmediator.core.domain.tracking.RevenueEvent;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface StatsTracker {

    void start();

    Object trackRevenue(@NotNull AdType adType, float revenue, @NotNull RevenueEvent revenueEvent);

    Object trackDuration(@NotNull AdType adType, long duration, @NotNull DurationEvent durationEvent);

    Object flush(@NotNull Continuation<? super Unit> continuation);

    Object trackEvent(@NotNull SegmentationSessionConfiguration segmentationSessionConfiguration, @NotNull InitializationParams initializationParams);

    /**
     * The snapshot may be null, as NoOpStatsTracker shows, so callers must check for it.
     */
    SegmentStats getSnapshot();
}
