/*
 * Turns a list of Partner adapters into a list of NetworkStatus values through one suspend call,
 * whose Continuation receives the mapped list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain;

import com.drabenex.xmediator.core.domain.initialization.entities.Partner;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface NetworkStatusMapperService {
    Object toNetworksStatus(@NotNull List<Partner> adapters, @NotNull Continuation<? super List<? extends NetworkStatus>> continuation);
}
