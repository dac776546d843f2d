/*
 * Presentation contract for the A/B test screen. It exposes the tests and an initialization status
 * as Flows, and forcing or resetting a test's group are suspend calls that take the test id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface ABTestContract {
    void onCleared();

    @NotNull
    Flow<List<ABTestUI>> getAbTests();

    Object forceGroup(int testId, @NotNull String group, @NotNull Continuation<? super Unit> continuation);

    Object resetABTest(int testId, @NotNull Continuation<? super Unit> continuation);

    @NotNull
    Flow<InitializationStatus> getInitializationStatus();
}
