package games.my.mrgs.support.internal.tinysocket

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface WebSocketListener {
    fun onConnected(client: WebSocketClient)

    fun onDataReceived(client: WebSocketClient, data: ByteArray)

    /**
     * e is null when the client closed the connection itself without error.
     */
    fun onDisconnected(client: WebSocketClient, e: Throwable?)
}
