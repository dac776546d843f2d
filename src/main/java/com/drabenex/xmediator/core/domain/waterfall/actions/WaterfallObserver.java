/*
 * Declares a listener registry whose listeners are typed as FailureResult and are added and
 * removed. notify is a Kotlin suspend function that takes a SuccessResult and is seen from Java as
 * returning Object.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult.FailureResult;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult.SuccessResult;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface WaterfallObserver {
    void addListener(@NotNull FailureResult listener);

    Object notify(@NotNull SuccessResult result, @NotNull Continuation<? super Unit> continuation);

    void removeListener(@NotNull FailureResult listener);
}
