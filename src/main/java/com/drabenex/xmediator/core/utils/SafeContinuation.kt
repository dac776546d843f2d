package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

/**
 * A continuation that SDK callbacks may resume any number of times: only the first resume counts,
 * and a resume after the waiting coroutine was cancelled is dropped.
 */
class SafeContinuation<T>(private val continuation: CancellableContinuation<T>) {

    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        if (resumed.compareAndSet(false, true) && continuation.isActive) {
            continuation.resume(value)
        }
    }
}

/**
 * Runs block in context and suspends until it (or a callback it registers) resumes the
 * continuation it is given.
 */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    withContext(context) {
        suspendCancellableCoroutine { continuation -> block(SafeContinuation(continuation)) }
    }

@JvmName("wrapCallbackIn")
suspend fun <T> CoroutineContext.wrapCallback(block: (SafeContinuation<T>) -> Unit): T =
    wrapCallback(this, block)

suspend fun <T> wrapCallback(block: (SafeContinuation<T>) -> Unit): T =
    wrapCallback(coroutineContext, block)
