/*
 * startTracking begins tracking and onImpressionTracked registers a listener for ImpressionEvent
 * values. reset is optional and does nothing by default.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface ImpressionTracker {
    void startTracking();
    void onImpressionTracked(@NotNull Function1<? super ImpressionEvent, Unit> listener);

    default void reset() {}
}
