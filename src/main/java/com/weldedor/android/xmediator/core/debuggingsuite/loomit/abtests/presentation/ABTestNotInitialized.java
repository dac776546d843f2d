/*
 * Placeholder A/B test contract whose members fail instead of returning empty data, so any screen
 * bound to it fails on first use.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus;

import java.util.List;

import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * ABTestContract used before initialization; every member throws NotImplementedError.
 **/
public final class ABTestNotInitialized implements ABTestContract {
    @Override
    @NotNull
    public Flow<List<ABTestUI>> getAbTests() {
        // The error is thrown when the getter is called, before any Flow exists, so it reaches the
        // caller directly and never arrives as a Flow failure.
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    @Override
    public Object forceGroup(int testId, @NotNull String group, @NotNull Continuation<? super Unit> continuation) {
        // This suspend call throws synchronously rather than resuming the Continuation with an
        // error.
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    @Override
    public Object resetABTest(int testId, @NotNull Continuation<? super Unit> continuation) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    @Override
    public void onCleared() {
        // Even cleanup throws, so clearing a screen bound to this object also fails.
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    @Override
    @NotNull
    public Flow<InitializationStatus> getInitializationStatus() {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }
}
