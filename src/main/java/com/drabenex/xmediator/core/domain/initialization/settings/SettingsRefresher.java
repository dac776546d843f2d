package com.drabenex.xmediator.core.domain.initialization.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Contract for refreshing settings: callers check shouldRefresh, then suspend on refresh until the
 * work completes.
 */
public interface SettingsRefresher {

    Object refresh(@NotNull Continuation<? super Unit> $completion);

    boolean shouldRefresh();
}
