package com.drabenex.xmediator.core.domain.initialization.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Refresher that never asks for a refresh. Its refresh completes at once without suspending and
 * does no work.
 */
public final class NoOpSettingsRefresher implements SettingsRefresher {

    @Override
    public final Object refresh(@NotNull Continuation<? super Unit> $completion) {
        // Returning Unit directly, rather than the suspended marker, tells the coroutine machinery
        // that the call finished synchronously.
        return Unit.INSTANCE;
    }

    @Override
    public final boolean shouldRefresh() {
        return false;
    }
}
