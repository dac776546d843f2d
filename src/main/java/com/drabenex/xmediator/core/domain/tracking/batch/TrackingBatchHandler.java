/*
 * Declares a single handler that takes a non-null match type and notification payload and returns
 * Unit.
 */
package com.drabenex.xmediator.core.domain.tracking.batch;

import com.drabenex.xmediator.core.domain.tracking.MatchType;
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public interface TrackingBatchHandler {
    Unit handle(@NotNull MatchType matchType, @NotNull NotificationPayload payload);
}
