/*
 * Kotlin suspend-style contract seen from Java: execute takes a string key and a suspending block,
 * and the trailing continuation receives the completion.
 */
package com.drabenex.xmediator.core.domain;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface KeyedMutexRunner {
    Object execute(@NotNull String key, @NotNull Function1<? super Continuation<? super Unit>, ? extends Object> block, @NotNull Continuation<? super Unit> continuation);
}
