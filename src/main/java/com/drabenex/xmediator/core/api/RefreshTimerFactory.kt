/*
 * Contract for building a RefreshTimer from a coroutine context, a task name, an id and a flow of
 * the view's visibility.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext

/**
 * Makes the banner's refresh and autoload timers.
 */
interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer
}
