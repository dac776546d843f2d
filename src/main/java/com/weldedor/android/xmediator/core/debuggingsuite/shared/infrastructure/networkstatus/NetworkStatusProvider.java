/*
 * Suspend-style lookup that turns a list of Partner entries into NetworkStatus values.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus;

import com.drabenex.xmediator.core.domain.initialization.entities.Partner;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface NetworkStatusProvider {

    /**
     * This has the same shape as AdapterStatusProvider, but it takes Partner objects instead of
     * name strings.
     */
    Object provideFor(@NotNull List<Partner> partners, @NotNull Continuation<? super List<? extends NetworkStatus>> $completion);
}
