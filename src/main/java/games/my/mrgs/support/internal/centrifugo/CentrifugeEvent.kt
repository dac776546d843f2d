/*
 * Holds the JSON of one event together with the channel it arrived on.
 */
package games.my.mrgs.support.internal.centrifugo

import androidx.annotation.RestrictTo
import org.json.JSONObject

private const val J_EVENT = "event"
private const val J_PAYLOAD = "payload"

/**
 * Event received in a specific channel.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CentrifugeEvent(
    val channelName: String,
    originalJson: JSONObject
) {
    /**
     * optString gives an empty string, not null, when the event key is missing.
     */
    val event: String? = originalJson.optString(J_EVENT)
    /**
     * Null when payload is absent or is not a JSON object.
     */
    val payload: JSONObject? = originalJson.optJSONObject(J_PAYLOAD)

    override fun toString(): String {
        return "CentrifugeEvent(channelName='$channelName', event=$event, payload=$payload)"
    }
}
