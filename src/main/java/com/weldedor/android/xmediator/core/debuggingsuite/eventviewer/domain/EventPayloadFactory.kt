/*
 * Fixes the placement and ad type once and then produces EventPayloads on demand. Each build call
 * reads the session id from InitContext at that moment, so payloads built after a session change
 * carry the new id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.initialization.InitContext
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

class EventPayloadFactory(
    val placementId: String,
    val adType: AdType,
    private val sessionParamsRepository: InitContext
) {

    /**
     * All three details default to null, so a caller passes only what it has; for example,
     * build(httpError = e) gives a payload with a null load result and null show details.
     */
    fun build(
        loadResult: LoadResult2? = null,
        showDetails: ShowDetails? = null,
        httpError: HttpError? = null
    ) = EventPayload(
        sessionId = sessionParamsRepository.sessionId(),
        placementId = placementId,
        adType = adType,
        loadResult = loadResult,
        showDetails = showDetails,
        httpError = httpError,
    )

}
