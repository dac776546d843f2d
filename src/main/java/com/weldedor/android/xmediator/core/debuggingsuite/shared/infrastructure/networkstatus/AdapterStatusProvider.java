/*
 * Suspend-style lookup that turns a list of adapter names into AdapterStatus values.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus;

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface AdapterStatusProvider {

    /**
     * The wildcard lets an implementation return a list of any AdapterStatus subtype.
     */
    Object provideFor(@NotNull List<String> names, @NotNull Continuation<? super List<? extends AdapterStatus>> $completion);
}
