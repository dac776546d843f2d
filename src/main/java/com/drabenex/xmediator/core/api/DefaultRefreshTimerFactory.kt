/*
 * Builds a RefreshTimer whose gating flow is true only while the app is in the foreground and the
 * banner view is shown; each create call derives its own flow from the shared app visibility
 * source.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.CoroutineContext

class DefaultRefreshTimerFactory(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
) : RefreshTimerFactory {

    /**
     * The combined flow recomputes whenever either source emits; for example, Foreground with any
     * view state other than Shown yields false, and the view then switching to Shown yields true.
     */
    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ) = RefreshTimer(
        coroutineContext,
        taskName,
        uuid,
        appVisibilityState.appVisibility.combine(viewVisibilityStateFlow) { visibility, viewVisibility ->
            visibility == AppVisibility.Foreground && viewVisibility == ViewVisibility.Shown
        }
    )
}
