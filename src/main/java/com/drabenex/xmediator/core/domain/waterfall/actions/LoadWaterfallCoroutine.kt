/*
 * Loads one instance by calling WaterfallInitializer.execute with the load context, the instance
 * info, the resolver and its custom properties.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import kotlinx.coroutines.CoroutineScope

internal class LoadWaterfallCoroutine(
    val loader: AdapterLoadContext,
    val configuration: WaterfallInstanceResolutionInfo,
    val owner: WaterfallResolver,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The properties are read when the coroutine runs, not when it is built.
        val properties = owner.customProperties
        WaterfallInitializer.execute(loader, configuration, owner, properties)
    }
}
