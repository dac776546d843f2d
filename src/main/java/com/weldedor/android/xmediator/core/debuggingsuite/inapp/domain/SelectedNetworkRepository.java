/*
 * Declares the store for the single selected network name, which can be read once or as a Flow,
 * set from a successful NetworkStatus, and cleared.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain;

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface SelectedNetworkRepository {
    /**
     * Like every method here, this is a Kotlin suspend function, and the trailing Continuation
     * receives the result.
     */
    Object readNetworkName(@NotNull Continuation<? super String> continuation);

    Object readNetworkNameAsFlow(@NotNull Continuation<? super Flow<String>> continuation);

    Object update(@NotNull NetworkStatus.Successful network, @NotNull Continuation<? super Unit> continuation);

    Object clearSelectedNetwork(@NotNull Continuation<? super Unit> continuation);
}
