package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.utils.CoroutineTimer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The pending retry timers of a filler, run on their own scope; a fired timer removes itself
 * (RetryItemRemover).
 */
class RetryService(
    val appVisibilityState: AppVisibilityState,
    coroutineDispatchers: CoroutineDispatchers,
    val logger: ((String) -> Unit)?,
) {
    val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.background)

    val retryItems: MutableList<CoroutineTimer> = java.util.concurrent.CopyOnWriteArrayList()

    val timers: MutableList<CoroutineTimer> get() = retryItems
}

/**
 * A timer callback that drops the fired timer from the service before running the block.
 */
@Suppress("FunctionName")
fun RetryItemRemover(
    service: RetryService,
    timer: CoroutineTimer,
    block: suspend () -> Unit,
): suspend () -> Unit = {
    service.retryItems.remove(timer)
    service.logger?.invoke("Retry fired")
    block()
}
