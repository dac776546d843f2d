package games.my.mrgs.support.internal.centrifugo

import androidx.annotation.RestrictTo

/**
 * Centrifuge always follows onError with onClosed. onClosed also arrives alone when the connection
 * is torn down through disconnect.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface OnChannelResponseListener {
    /**
     * Called when a new event is received.
     * @param event Event data
     * @see CentrifugeEvent
     */
    fun onEvent(event: CentrifugeEvent)

    /**
     * Called when any critical error occurs.
     */
    fun onError(error: Throwable)

    /**
     * Called when the subscription is closed.
     */
    fun onClosed()
}
