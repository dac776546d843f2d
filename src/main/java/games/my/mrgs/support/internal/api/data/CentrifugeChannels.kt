/*
 * Parses a channel-subscription response into name and token pairs. Any missing field, or an array
 * element that is not an object, makes the constructor throw JSONException, so a partial list is
 * never returned.
 */
package games.my.mrgs.support.internal.api.data

import androidx.annotation.RestrictTo
import org.json.JSONObject

private const val J_CHANNELS = "channels"
private const val J_CHANNEL = "channel"
private const val J_TOKEN = "token"

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CentrifugeChannels(json: JSONObject) {
    /**
     * Keeps the array's order. An empty channels array gives an empty list rather than an error.
     */
    val channels: List<Channel> = buildList {
        val jChannels = json.getJSONArray(J_CHANNELS)
        val len = jChannels.length()
        for (i in 0 until len) {
            val jChannel = jChannels.getJSONObject(i)
            val channel = Channel(jChannel)
            add(channel)
        }
    }

    override fun toString(): String {
        return "CentrifugeSubscribe(channels=$channels)"
    }

    class Channel(json: JSONObject) {
        val channel: String = json.getString(J_CHANNEL)
        val token: String = json.getString(J_TOKEN)

        override fun toString(): String = "Channel(channel='$channel'token='$token')"
    }
}
