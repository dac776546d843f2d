/*
 * Packs a placement's events into one JSON-serializable object for sharing, with each event
 * converted to an EventDetailInfo and toString returning the JSON text.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString

internal class EventDetailsShareInfo private constructor(
    @SerializedName("placement_id")
    val placementId: String,

    @SerializedName("uuid")
    val uuid: String?,

    @SerializedName("ad_type")
    val adType: String,

    @SerializedName("events")
    val events: List<EventDetailInfo>,
) {

    companion object {
        /**
         * first() throws on an empty list; placement, uuid and ad type are taken from the first
         * event, and numbers count down, so three events get 3, 2 and 1.
         */
        fun from(details: List<ViewerEvent>) = details.let {
            EventDetailsShareInfo(
                placementId = it.first().placementId,
                uuid = it.first().uuid,
                adType = it.first().adType.name,
                events = it.mapIndexed { index, eventDetail ->
                    EventDetailInfo.from(it.size - index, eventDetail)
                }
            )
        }
    }

    override fun toString(): String = this.toJsonString()
}
