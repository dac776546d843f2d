package com.drabenex.xmediator.core.domain.waterfall.actions

/**
 * Makes the action that loads one waterfall instance; a new action per instance.
 */
internal fun interface AdapterLoaderFactory {
    fun create(): WaterfallInitializer
}
