/*
 * Contract for the main menu screen. It shows the forced A/B test as a Flow, resets a test by id
 * as a suspend call, and is told of resume and clearing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation;

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface LoomitMainMenuContract {
    void onCleared();

    @NotNull
    Flow<ForcedABTestUI> getForcedAbTest();

    Object resetABTest(int id, @NotNull Continuation<? super Unit> continuation);

    void onResume();
}
