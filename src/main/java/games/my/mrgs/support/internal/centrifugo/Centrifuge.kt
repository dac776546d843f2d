package games.my.mrgs.support.internal.centrifugo

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.support.internal.api.MRGSSupportApi
import games.my.mrgs.support.internal.api.data.Auth
import games.my.mrgs.support.internal.api.data.CentrifugeChannels
import games.my.mrgs.support.internal.tinysocket.SocketExpiredException
import games.my.mrgs.support.internal.tinysocket.WebSocketClient
import games.my.mrgs.support.internal.tinysocket.WebSocketFrame
import games.my.mrgs.support.internal.tinysocket.WebSocketListener
import java.net.SocketException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "MRGSMyGamesSupportCentrifuge"

/**
 * Replies are routed by these fixed ids alone. Every subscribe shares id 2, so concurrent
 * subscriptions cannot be told apart by their replies.
 */
private const val FIXED_AUTH_ID = 1
private const val FIXED_SUB_ID = 2

/**
 * An error frame with this code ends the session with EXPIRED. Any other error ends it with ERROR.
 */
private const val CODE_EXPIRED_TOKEN = 109

/**
 * WebSocket client to the Support Centrifugo server for **one** user to be used
 * to receive messages, notifications and updates.
 * Moreover, it can subscribe to channels.
 *
 * To subscribe to channels you must first call [connect], and after call the method [subscribe]
 * to create the new listeners. If the connection was not established, the subscribe
 * will not occur and the listener will receive an error and will be closed.
 *
 * @param sessionUrl Server URL
 * @param tokens Fixed tokens retrieved from [Auth]
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class Centrifuge(
    sessionUrl: URI,
    private val tokens: Auth.Token,
    private val api: MRGSSupportApi,
) {
    var onConnected: ((String) -> Unit)? = null
    var onDisconnected: ((DisconnectReason) -> Unit)? = null

    /**
     * subscribe and onDataReceived read and write state outside any lock, so Volatile keeps
     * changes visible across threads.
     */
    @Volatile
    private var state: State = State.NONE
    internal val wsClient = WebSocketClient(sessionUrl)
    /**
     * Keyed by the requested channel name. A second subscribe to the same name replaces the
     * earlier listener without closing it.
     */
    internal val channelListeners = ConcurrentHashMap<String, OnChannelResponseListener>()

    /**
     * Generate client to connect to the server.
     * The behavior to this method is follow:
     * - [IllegalStateException] is thrown when attempt to call connect when a previous connection
     *   already exist
     * - `false` is returned if the connection faced some error and could not start
     * - `true` is returned if the connection was initiated with success
     */
    @Synchronized
    @Throws(IllegalStateException::class)
    fun connect(): Boolean {
        // NONE and DISCONNECTED both allow a new connect.
        if (state == State.CONNECTING || state == State.CONNECTED) {
            throw IllegalStateException("Impossible start a new connection when another one exist.")
        }
        return try {
            state = State.CONNECTING
            wsClient.connect(object : WebSocketListener {
                override fun onConnected(client: WebSocketClient) {
                    MRGSLog.d("MRGSMyGamesSupportCentrifuge connected: $client")
                    val auth = JSONObject().apply {
                        put("id", FIXED_AUTH_ID)
                        put("params", JSONObject().apply {
                            put("token", tokens.centrifuge)
                        })
                    }
                    // An open socket is not enough. CONNECTED is set only when the reply to this
                    // frame (id 1) carries a non-empty client.
                    client.send(WebSocketFrame.text(auth))
                }

                override fun onDataReceived(client: WebSocketClient, data: ByteArray) {
                    this@Centrifuge.onDataReceived(data)
                }

                override fun onDisconnected(client: WebSocketClient, e: Throwable?) {
                    // This path sets DISCONNECTED itself and does not clear or close
                    // channelListeners. Only disconnect() does that.
                    state = State.DISCONNECTED
                    when (e) {
                        is SocketExpiredException -> onDisconnected?.invoke(DisconnectReason.EXPIRED)
                        is SocketException -> onDisconnected?.invoke(DisconnectReason.ERROR)
                        else -> onDisconnected?.invoke(DisconnectReason.UNKNOWN)
                    }
                }
            })
            // true only means the attempt started. The outcome arrives through onConnected or
            // onDisconnected.
            true
        } catch (t: Throwable) {
            MRGSLog.error("$TAG, ${t.message}", t)
            // Reset only if nothing moved the state on during the failed call, so a later connect
            // is allowed.
            if (state == State.CONNECTING) state = State.NONE
            false
        }
    }

    /**
     * Creates a new subscription.
     * **NOTE:** if the subscription cannot be created, the `onError` method will be called
     * and the listener will be closed.
     * @param listener Listener used to listen for server events
     */
    fun subscribe(
        client: String,
        channelName: String,
        listener: OnChannelResponseListener
    ) {
        // Each early failure calls onError then onClosed, and the listener is never registered.
        when {
            client.isEmpty() -> {
                listener.onError(IllegalArgumentException("client cannot be null or empty"))
                listener.onClosed()
            }
            channelName.isEmpty() -> {
                listener.onError(IllegalArgumentException("channelName cannot be null or empty"))
                listener.onClosed()
            }
            state != State.CONNECTED -> {
                listener.onError(IllegalStateException("WebSocket wasn't established"))
                listener.onClosed()
            }
            else -> {
                api.centrifugeChannels(
                    client,
                    tokens.request,
                    listOf(channelName),
                    object : MRGSSupportApi.Callback<CentrifugeChannels> {
                        override fun onSuccess(result: CentrifugeChannels) {
                            // The listener is stored before the subscribe frames go out, so pushes
                            // that arrive right after the reply find it. Pushes are matched by the
                            // channel name they carry, so a granted channel named differently from
                            // channelName finds no listener.
                            channelListeners[channelName] = listener
                            // Sends a subscription request for every channel granted by the server
                            result.channels.forEach { channel ->
                                val subscription = JSONObject().apply {
                                    put("id", FIXED_SUB_ID)
                                    put("method", 1)
                                    put("params", JSONObject().apply {
                                        put("channel", channel.channel)
                                        put("token", channel.token)
                                    })
                                }
                                wsClient.send(WebSocketFrame.text(subscription))
                            }
                        }

                        override fun onError(error: Throwable) {
                            listener.onError(error)
                            listener.onClosed()
                        }
                    }
                )
            }
        }
    }

    /**
     * Release the WebSocket client, closing the connection and freeing all references
     * to avoid memory leak.
     */
    fun release() {
        // disconnect runs before the callbacks are cleared, so onDisconnected still receives
        // RELEASE.
        disconnect(DisconnectReason.RELEASE)
        onConnected = null
        onDisconnected = null
    }

    @Synchronized
    private fun disconnect(reason: DisconnectReason) {
        // Repeated calls other than RELEASE skip the teardown but still invoke onDisconnected each time.
        if (state != State.DISCONNECTED || reason == DisconnectReason.RELEASE) {
            state = State.DISCONNECTED
            when (reason) {
                DisconnectReason.RELEASE -> wsClient.release()
                else -> wsClient.disconnect()
            }

            // Copy, then clear, before any onClosed runs. Listener code then sees an empty map and
            // cannot disturb the iteration.
            with (HashMap(channelListeners)) {
                channelListeners.clear()
                forEach { (_, listener) ->
                    listener.onClosed()
                }
            }
        }
        onDisconnected?.invoke(reason)
    }

    private fun onDataReceived(bytes: ByteArray) {
        MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived raw data: $bytes")
        val json = try {
            // Kotlin decodes the bytes as UTF-8. A frame that is not JSON is logged and dropped,
            // and the connection stays up.
            JSONObject(String(bytes))
        } catch (e: JSONException) {
            MRGSLog.error("MRGSMyGamesSupportCentrifuge#onDataReceived failed parsing data to json", e)
            return
        }
        MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived parsed data: $json")

        if (json.has("error")) {
            // Any error frame, including a reply to a subscribe, tears down the whole connection.
            // A missing or non-object "error", or a missing code, ends as ERROR.
            val errorCode = json.optJSONObject("error")?.optInt("code")
            if (errorCode != null && errorCode == CODE_EXPIRED_TOKEN) {
                disconnect(DisconnectReason.EXPIRED)
            } else {
                disconnect(DisconnectReason.ERROR)
            }
            return
        }

        val response = json.optJSONObject("result")
        if (response == null) {
            MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived failed to retrieve 'result' from: $json")
            return
        }

        when {
            // Frames with an id never reach channel routing. A non-numeric id falls back to
            // Int.MIN_VALUE and lands in the unknown branch.
            json.has("id") -> when (json.optInt("id", Int.MIN_VALUE)) {
                FIXED_AUTH_ID -> {
                    val client = response.optString("client")
                    if (client.isNullOrEmpty()) {
                        MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived couldn't retrieve 'client' from: $response")
                        // An empty client fails the attempt only while CONNECTING, and returns the
                        // state to NONE. Otherwise it is only logged.
                        if (state == State.CONNECTING) {
                            state = State.NONE
                            onDisconnected?.invoke(DisconnectReason.INVALID_CLIENT)
                        }
                    } else {
                        MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived got 'client' from: $response")
                        state = State.CONNECTED
                        onConnected?.invoke(client)
                    }
                }
                FIXED_SUB_ID -> MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived - Subscribed to channel: $response")
                else -> MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived unknown response 'id' from: $json")
            }
            response.has("channel") -> try {
                val channelName = response.getString("channel")
                val listener = channelListeners[channelName]
                if (listener == null) {
                    MRGSLog.warning("MRGSMyGamesSupportCentrifuge#onDataReceived couldn't find listener for channel: $channelName")
                    return
                }
                // Pushes are expected as result.channel plus result.data.data. A missing nested
                // object throws, and the push is logged and dropped.
                response.getJSONObject("data").getJSONObject("data").let { data ->
                    listener.onEvent(CentrifugeEvent(channelName, data))
                }
            } catch (e: JSONException) {
                MRGSLog.error("MRGSMyGamesSupportCentrifuge#onDataReceived couldn't parse 'channel' from: $response")
            }
            else -> {
                MRGSLog.d("MRGSMyGamesSupportCentrifuge#onDataReceived unknown 'result': $response")
                // An unrecognised result aborts only a connection still waiting for its auth
                // reply.
                if (state == State.CONNECTING) {
                    state = State.NONE
                    onDisconnected?.invoke(DisconnectReason.UNKNOWN)
                }
            }
        }
    }

    enum class State {
        NONE,
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    enum class DisconnectReason {
        UNKNOWN,
        INVALID_CLIENT,
        EXPIRED,
        ERROR,
        RELEASE,
    }
}
