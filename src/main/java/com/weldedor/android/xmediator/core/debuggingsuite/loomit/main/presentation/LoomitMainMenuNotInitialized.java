/*
 * Stands in for the main menu before setup, exposing no forced A/B test and accepting calls
 * without effect.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;

public final class LoomitMainMenuNotInitialized implements LoomitMainMenuContract {
    @NotNull
    public final Flow<ForcedABTestUI> forcedAbTest = FlowKt.flowOf((ForcedABTestUI) null);

    @Override
    @NotNull
    public Flow<ForcedABTestUI> getForcedAbTest() {
        return forcedAbTest;
    }

    @Override
    public Object resetABTest(int id, @NotNull Continuation<? super Unit> continuation) {
        // Returns Unit.INSTANCE directly, finishing without suspending and without touching the
        // Continuation.
        return Unit.INSTANCE;
    }

    @Override
    public void onCleared() {}

    @Override
    public void onResume() {}
}
