/*
 * Groups a placement's events and derives the newest event and the names of the network and
 * mediation adapter behind any successful load.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal class PlacementDetails(
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val events: List<ViewerEvent>
) {

    /**
     * Computed once at construction; an empty events list throws here, and the list is read as
     * newest first.
     */
    val mostRecentEvent = events.first()

    /**
     * Recomputed on each read by scanning events in order and returning the first successful
     * load's network name.
     */
    val adNetworkName: String? get() = events.firstNotNullOfOrNull { it.loadResult?.successfulResult()?.networkName() }

    val mediationName: String? get(){
        return events
            .firstNotNullOfOrNull { it.loadResult?.successfulResult()?.mediationAdapter?.adapterName}

    }
}
