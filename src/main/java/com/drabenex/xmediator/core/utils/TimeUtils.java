/*
 * Computes wall-clock timestamps a number of hours in the past, both as a static method and as a
 * Kotlin function value. It also holds a lazily created shared Clock.
 */
package com.drabenex.xmediator.core.utils;

import com.drabenex.xmediator.core.domain.core.Clock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class TimeUtils {

    @NotNull
    public static final Function1<Integer, Long> hoursAgoToMillis = TimeUtils::hoursAgoMillis;

    @NotNull
    public static final Lazy<Clock> lazyInstance = LazyKt.lazy(TimeUtils::createInstance);

    public static final long hoursAgoMillis(int hours) {
        // Makes sure the shared clock has been created.
        lazyInstance.getValue();
        // Widening to long before multiplying avoids int overflow beyond 596 hours; 24 hours
        // subtracts 86,400,000 ms.
        return System.currentTimeMillis() - ((long) hours) * 60 * 60 * 1000;
    }

    @NotNull
    public static final Clock createInstance() {
        return new Clock();
    }
}
