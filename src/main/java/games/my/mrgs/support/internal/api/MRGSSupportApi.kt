/*
 * Adapts the support request callback to a success-or-error callback. It queues a channels request
 * for the given client, token and channel names, and passes the parsed body on.
 */
package games.my.mrgs.support.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.support.internal.api.data.CentrifugeChannels
import games.my.mrgs.support.internal.api.requests.CentrifugeChannelsRequest

/**
 * Support server calls made for the Centrifugo connection.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MRGSSupportApi(private val host: SupportHost) {

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: Throwable)
    }

    fun centrifugeChannels(
        client: String,
        requestToken: String,
        channels: List<String>,
        callback: Callback<CentrifugeChannels>,
    ) {
        CentrifugeChannelsRequest(host, client, requestToken, channels).enqueue(object : games.my.mrgs.support.internal.api.Callback<CentrifugeChannels> {
            override fun onResponse(response: Response<CentrifugeChannels>) {
                val body = response.body()
                // A body that could not be parsed arrives as null and becomes an error here, so
                // onSuccess always receives a value.
                if (body != null) callback.onSuccess(body) else callback.onError(IllegalStateException("Empty channels response"))
            }

            override fun onFailure(error: Throwable) = callback.onError(error)
        })
    }
}
