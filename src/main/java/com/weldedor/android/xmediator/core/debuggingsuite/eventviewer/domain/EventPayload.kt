/*
 * Carries the data of one ad event: session, placement and ad type are required, while the load
 * result, show details and HTTP error are nullable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

class EventPayload(
    val sessionId : String,
    val placementId : String,
    val adType : AdType,
    val loadResult : LoadResult2?,
    val showDetails : ShowDetails?,
    val httpError : HttpError?
)
