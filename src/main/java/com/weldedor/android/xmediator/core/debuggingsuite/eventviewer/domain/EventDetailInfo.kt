/*
 * Holds one event of a shared event list in JSON-ready form, keyed by the @SerializedName names;
 * it is built only through from, which copies the event's type name, timestamp and lifecycle id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName

internal class EventDetailInfo private constructor(
    @SerializedName("number")
    val number: Int,

    @SerializedName("type")
    val type: String,

    @SerializedName("timestamp")
    val timestamp: Long,

    @SerializedName("lifecycle_id")
    val lifecycleId: String?
) {

    companion object {
        fun from(number: Int, event: ViewerEvent) = EventDetailInfo(
            number = number,
            type = event.type.name,
            timestamp = event.timestamp,
            lifecycleId = event.lifecycleId
        )
    }
}
