/*
 * Contract for a logger that is set up by a suspend init call and then accepts entries with an
 * optional timestamp, a tag, a level and a message supplied as a function.
 */
package com.drabenex.xmediator.core.utils.logging;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface Logger {
	
	Object init(@NotNull Continuation<? super Unit> continuation);

    void log_jJJvWWc(Long timeStamp, @NotNull String tag, @NotNull Level logLevel, @NotNull Function0<String> message);
}
