package com.drabenex.xmediator.core.domain.waterfall.actions

import kotlinx.coroutines.CoroutineScope

internal class InitializeCoroutine(
    val initializer: WaterfallInitializer,
) {
    /**
     * Delegates directly; the given scope is not consulted.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        initializer.initialize()
    }
}
