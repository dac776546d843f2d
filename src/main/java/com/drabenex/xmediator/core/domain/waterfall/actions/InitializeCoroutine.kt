/*
 * Lets a single initializer call run as a coroutine body by handing the instance and the observer
 * to the initializer's execute.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import kotlinx.coroutines.CoroutineScope

internal class InitializeCoroutine(
    val initializer: WaterfallInitializer,
    val instance: WaterfallInstanceResolutionInfo,
    val observer: WaterfallObserver,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        initializer.execute(instance, observer)
    }
}
