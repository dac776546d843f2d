/*
 * Logging service contract with the same suspend init and log calls as Logger, plus a clear
 * operation.
 */
package com.drabenex.xmediator.core.utils.logging.service;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface LoggerService {

    void clear();

	Object init(@NotNull Continuation<? super Unit> continuation);

    void log_jJJvWWc(Long timeStamp, @NotNull String tag, @NotNull Level logLevel, @NotNull Function0<String> message);
}
