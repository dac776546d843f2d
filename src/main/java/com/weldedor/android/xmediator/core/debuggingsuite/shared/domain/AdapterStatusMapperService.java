/*
 * Declares a single suspend mapping from AdapterInformation to AdapterStatus, so callers must run
 * inside a coroutine.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain;

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

// Maps adapter information to a user presentable status.
public interface AdapterStatusMapperService {
    /**
     * The Continuation receives the AdapterStatus, and the Object return follows the Kotlin
     * suspend convention.
     */
    Object mapStatus(@NotNull AdapterInformation adapterInformation, @NotNull Continuation<? super AdapterStatus> continuation);
}
