/*
 * Implements StatsTracker with empty behaviour: nothing is recorded, start does nothing, and each
 * tracking or flush call returns Unit.INSTANCE at once. It can be passed wherever a StatsTracker
 * is required.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats;

import com.drabenex.xmediator.core.domain.initialization.InitializationParams;
import com.drabenex.xmediator.core.domain.tracking.DurationEvent;
import com.drabenex.xmediator.core.domain.tracking.RevenueEvent;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class NoOpStatsTracker implements StatsTracker {
    @Override
    public final void start() { }
    @Override
    public final Object trackRevenue(@NotNull AdType adType, float revenue, @NotNull RevenueEvent revenueEvent) { return Unit.INSTANCE; }
    @Override
    public final Object trackDuration(@NotNull AdType adType, long duration, @NotNull DurationEvent durationEvent) { return Unit.INSTANCE; }
    /**
     * Returns Unit directly instead of suspending, so the continuation is never resumed.
     */
    @Override
    public final Object flush(@NotNull Continuation<? super Unit> continuation) { return Unit.INSTANCE; }
    @Override
    public final Object trackEvent(@NotNull SegmentationSessionConfiguration segmentationSessionConfiguration, @NotNull InitializationParams initializationParams) { return Unit.INSTANCE; }
    /**
     * Always returns null, so callers reading the snapshot must handle a missing value.
     */
    @Override
    public final SegmentStats getSnapshot() { return null; }
}
