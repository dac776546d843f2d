/*
 * Stores A/B tests and their groups. list() reads them synchronously, while saving tests and
 * forcing or removing a test's group are suspend calls. The two maps expose forced and default
 * groups keyed by String.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain;

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface ABTestRepository {
    @NotNull
    List<ABTest> list();

    Object saveForceGroup(int testId, @NotNull String group, @NotNull Continuation<? super Unit> continuation);

    Object removeForcedGroup(int testId, @NotNull Continuation<? super Unit> continuation);

    Object save(@NotNull List<ABTest> abTests, @NotNull Continuation<? super Unit> continuation);

    Map<String, String> getForcedGroups();

    Map<String, String> getDefaultGroups();
}
