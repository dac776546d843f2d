/*
 * Runs a WebSocket client whose socket work is serialized on one HandlerThread: connect,
 * reconnect, outgoing frames, pings and close requests become Handler messages that onEvent
 * handles in order, while a separate reader thread parses incoming frames and hands data frames to
 * the listener. The state AtomicReference decides which requests take effect: connect only from
 * DISCONNECTED, reconnect only from CONNECTED, and disconnect moves any state to DISCONNECTED
 * once. Both threads stamp lastHeartbeat on every frame read or written, and that stamp drives the
 * ping timer. The listener hears onConnected after a handshake, onDataReceived per data frame, and
 * onDisconnected when a connection attempt fails or a disconnect completes.
 */
package games.my.mrgs.support.internal.tinysocket

import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.support.internal.utils.obtainAsyncMessage
import games.my.mrgs.utils.MRGSStreamUtils
import games.my.mrgs.utils.MRGSThreadUtil

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI
import java.util.concurrent.atomic.AtomicReference

import kotlin.concurrent.thread

private const val TAG = "MRGSMyGamesSupport[WSS]"

/**
 * Smallest gap in milliseconds allowed between socketReadTimeout and pingInterval when both are
 * positive; see the init check.
 */
private const val REQUIRED_RANGE = 10000L

/**
 * Close code from the server that the reader turns into SocketExpiredException instead of
 * SocketClosedException.
 */
private const val CLOSE_REASON_EXPIRED = 3005

/**
 * Message kinds handled by onEvent; CONNECT and RECONNECT share one branch, and OUTGOING_DATA and
 * CLOSE share another.
 */
private const val MSG_WHAT_CONNECT = 0x01
private const val MSG_WHAT_RECONNECT = 0x02
private const val MSG_WHAT_OUTGOING_DATA = 0x03
private const val MSG_WHAT_PING = 0x04
private const val MSG_WHAT_CLOSE = 0x05

@RestrictTo(RestrictTo.Scope.LIBRARY)
class WebSocketClient(
    private val url: URI,
    builder: Builder = Builder(),
) {

    /**
     * The lambda configures a fresh Builder, and the primary constructor then copies its values.
     */
    constructor(url: URI, builder: Builder.() -> Unit) :
            this(url = url, builder = Builder().apply(builder))

    enum class State {
        CONNECTING,
        RECONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    private val socketReadTimeout = builder.socketReadTimeout
    private val pingInterval = builder.pingInterval
    private val reconnectDelay = builder.reconnectDelay
    /**
     * Caller threads, the looper thread and the reader thread all write this, so transitions use
     * compareAndSet where a race matters.
     */
    private val state = AtomicReference(State.DISCONNECTED)

    /**
     * Started at construction; every Handler message of this client runs on this thread until
     * release makes it quit.
     */
    private val eventLooperThread = HandlerThread(TAG).apply {
        start()
    }
    private val eventLooper = EventLooper(eventLooperThread.looper, ::onEvent)

    /**
     * Throws IllegalStateException unless the read timeout exceeds the ping interval by at least
     * REQUIRED_RANGE. The defaults pass exactly, since 30000 - 20000 = 10000; 25000 with 20000
     * gives 5000 and fails. If either value is zero or negative, the check is skipped.
     */
    init {
        check(
            !(socketReadTimeout > 0 && pingInterval > 0) || socketReadTimeout - pingInterval >= REQUIRED_RANGE
        ) { "socketReadTimeout should be higher than pingInterval at least $REQUIRED_RANGE" }
    }

    private var listener: WebSocketListener? = null

    /**
     * Volatile because the looper thread replaces it, while disconnect and the send error paths
     * read it from other threads.
     */
    @Volatile
    private var socket: Socket? = null

    /**
     * Elapsed-realtime millis of the last frame header read or frame written; both the reader
     * thread and the looper thread update it.
     */
    @Volatile
    private var lastHeartbeat: Long = 0

    /**
     * Set by establishConnection and written through only from onEvent, so frames go out one at a
     * time in queue order.
     */
    private var outputStream: DataOutputStream? = null
    private var readThread: Thread? = null

    /**
     * The write happens later on the looper thread, so failures surface through reconnect or
     * disconnect, not to the caller.
     */
    fun send(frame: WebSocketFrame) {
        send(MSG_WHAT_OUTGOING_DATA, frame)
    }

    /**
     * If obtaining or posting the message throws, the error is logged and the frame is dropped.
     */
    private fun send(what: Int, frame: WebSocketFrame) {
        try {
            val message = eventLooper.obtainAsyncMessage(what, frame)
            eventLooper.sendMessage(message)
        } catch (error: Throwable) {
            MRGSLog.error("$TAG sedFrame failed, cause: " + error.message, error)
        }
    }

    /**
     * The listener is replaced on every call. A connection starts only when the state moves from
     * DISCONNECTED to CONNECTING, so repeated calls while connecting or connected post nothing.
     */
    fun connect(listener: WebSocketListener) {
        this.listener = listener
        if (state.compareAndSet(State.DISCONNECTED, State.CONNECTING)) {
            val message = eventLooper.obtainAsyncMessage(MSG_WHAT_CONNECT)
            eventLooper.sendMessage(message)
        }
    }

    /**
     * Only a CONNECTED client reconnects; other states return at once. Clearing the queue drops
     * pending outgoing frames and the scheduled ping before RECONNECT is posted after delay ms.
     */
    @Synchronized
    fun reconnect(delay: Long = 0) {
        val state = this.state.get()
        if (state == State.CONNECTING || state == State.RECONNECTING || state == State.DISCONNECTED) {
            return
        }

        MRGSLog.d("$TAG reconnect called")
        try {
            this.state.set(State.RECONNECTING)
            eventLooper.removeCallbacksAndMessages(null)
            val message = eventLooper.obtainAsyncMessage(MSG_WHAT_RECONNECT)
            eventLooper.sendMessageDelayed(message, delay)
        } catch (error: Throwable) {
            MRGSLog.error("$TAG reconnect failed, cause: " + error.message, error)
        }
    }

    /**
     * Runs on the looper thread from onEvent. It first interrupts the old reader and closes the
     * old socket, then performs the handshake. Either failure sets DISCONNECTED and calls
     * onDisconnected directly, without going through disconnect.
     */
    @Synchronized
    private fun establishConnection() {
        MRGSLog.d("$TAG connecting to $url")
        releaseSocketAndThreads(socket)
        val socket: Socket
        try {
            // soTimeout bounds each blocking read; a socketReadTimeout of 0 means reads never time
            // out, per java.net.Socket.
            socket = WebSocketUtils.handshake(url).apply {
                soTimeout = socketReadTimeout.toInt()
            }
            this.socket = socket
            outputStream = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
        } catch (error: Throwable) {
            MRGSLog.error("$TAG Couldn't create socket, cause: " + error.message, error)
            state.set(State.DISCONNECTED)
            // this.socket still holds the previous socket if the handshake threw, and the new one
            // if getOutputStream threw.
            MRGSStreamUtils.closeSilently(this.socket)
            listener?.onDisconnected(this, error)
            return
        }

        lastHeartbeat = SystemClock.elapsedRealtime()
        readThread = try {
            // The reader captures this connection's local socket, so a stale reader closes only
            // its own socket.
            thread {
                try {
                    readMessages(socket.getInputStream())
                } catch (error: Throwable) {
                    // EOF, a close frame, a read timeout or a closed socket end the connection;
                    // an interrupted reader was stopped on purpose.
                    if (!Thread.currentThread().isInterrupted) {
                        // Reached only by readers that were not interrupted;
                        // releaseSocketAndThreads interrupts before closing, so its own teardown
                        // does not disconnect the newer connection.
                        MRGSLog.error("$TAG reading stopped, cause: " + error.message, error)
                        MRGSStreamUtils.closeSilently(socket)
                        disconnect(error)
                    }
                }
            }
        } catch (error: Throwable) {
            MRGSLog.error("$TAG Couldn't create socket thread reader, cause: " + error.message, error)
            state.set(State.DISCONNECTED)
            MRGSStreamUtils.closeSilently(socket)
            listener?.onDisconnected(this, error)
            return
        }

        // Accepts either starting state; if disconnect already set DISCONNECTED, neither
        // compareAndSet applies and the state stays DISCONNECTED.
        if (!state.compareAndSet(State.CONNECTING, State.CONNECTED)) {
            state.compareAndSet(State.RECONNECTING, State.CONNECTED)
        }

        // onConnected is handed to MRGSThreadUtil.invokeInBackground instead of being called on
        // the looper thread, and its exceptions are logged.
        MRGSThreadUtil.invokeInBackground {
            try {
                listener?.onConnected(this@WebSocketClient)
            } catch (error: Throwable) {
                MRGSLog.error(
                    "$TAG listener#onConnected thrown exception: ${error.message}",
                    error
                )
            }
        }
    }

    /**
     * Handles looper messages one at a time, so socket setup, writes and close never overlap each
     * other.
     */
    private fun onEvent(message: Message) {
        when (message.what) {
            MSG_WHAT_CONNECT,
            MSG_WHAT_RECONNECT -> {
                // Drops other queued connect requests, so a burst of them yields one handshake.
                eventLooper.removeMessages(MSG_WHAT_CONNECT)
                eventLooper.removeMessages(MSG_WHAT_RECONNECT)
                establishConnection()
            }

            MSG_WHAT_PING -> {
                // With pingInterval 20000 and a frame seen 5000 ms ago, the ping is postponed by
                // 15000 ms instead of sent, so pings go out only after a full idle interval.
                if (pingInterval > 0) {
                    val pingDelay = SystemClock.elapsedRealtime() - lastHeartbeat
                    if (pingDelay < pingInterval) {
                        schedulePing(pingInterval - pingDelay)
                        return
                    }
                }

                // The PING message carries the frame built by schedulePing.
                val frame = message.obj as? WebSocketFrame
                if (frame == null) {
                    MRGSLog.error("$TAG#onEvent couldn't find frame for event: ${message.what}")
                    return
                }

                try {
                    MRGSLog.d("$TAG outgoing message: $frame")
                    outputStream!!.apply { frame.writeTo(this) }
                    lastHeartbeat = SystemClock.elapsedRealtime()
                    // Each successful write restarts the ping timer, so the ping cycle starts only
                    // after some frame has been written.
                    if (pingInterval > 0 && frame.opcode != WebSocketFrame.Opcode.CONNECTION_CLOSE) {
                        schedulePing(pingInterval)
                    }
                } catch (error: IOException) {
                    MRGSLog.error(
                        "$TAG failed to send websocket message, cause: " + error.message,
                        error
                    )
                    // If the socket is still up, the write itself failed, so the client reconnects
                    // after reconnectDelay; reconnect does nothing unless the state is CONNECTED.
                    // Otherwise the error becomes a disconnect.
                    if (socket?.run { !isClosed && isConnected } == true) {
                        reconnect(reconnectDelay)
                    } else {
                        disconnect(error)
                    }
                }
            }

            MSG_WHAT_OUTGOING_DATA,
            MSG_WHAT_CLOSE -> {
                val frame = message.obj as? WebSocketFrame
                if (frame == null) {
                    MRGSLog.error("$TAG#onEvent couldn't find frame for event: ${message.what}")
                    return
                }

                // A close request writes the frame, then always releases the socket and reader and
                // calls onDisconnected, passing the write error if there was one; disconnect has
                // already set DISCONNECTED.
                if (message.what == MSG_WHAT_CLOSE) {
                    var error: Throwable? = null
                    try {
                        MRGSLog.d("$TAG outgoing message: $frame")
                        outputStream!!.apply { frame.writeTo(this) }
                    } catch (exception: IOException) {
                        error = exception
                        MRGSLog.error(
                            "$TAG failed to send websocket message, cause: " + exception.message,
                            exception
                        )
                    } finally {
                        releaseSocketAndThreads(socket)
                        listener?.onDisconnected(this@WebSocketClient, error)
                    }
                    return
                }

                // A missing stream becomes an IOException, so sending before any connection exists
                // takes the error path below; socket is null then, so disconnect(error) runs.
                try {
                    MRGSLog.d("$TAG outgoing message: $frame")
                    (outputStream ?: throw IOException("Socket is not connected")).apply { frame.writeTo(this) }
                    lastHeartbeat = SystemClock.elapsedRealtime()
                    if (pingInterval > 0 && frame.opcode != WebSocketFrame.Opcode.CONNECTION_CLOSE) {
                        schedulePing(pingInterval)
                    }
                } catch (error: IOException) {
                    MRGSLog.error(
                        "$TAG failed to send websocket message, cause: " + error.message,
                        error
                    )
                    if (socket?.run { !isClosed && isConnected } == true) {
                        reconnect(reconnectDelay)
                    } else {
                        disconnect(error)
                    }
                }
            }

            else -> {
                // Unknown message kinds are only logged.
                if (message.obj !is WebSocketFrame) {
                    MRGSLog.error("$TAG#onEvent couldn't find frame for event: ${message.what}")
                    return
                }
                MRGSLog.warning("$TAG#onEvent unknown event: ${message.what}")
            }
        }
    }

    /**
     * Removing pending pings first keeps at most one ping queued; each call builds a fresh ping
     * frame.
     */
    private fun schedulePing(delay: Long) {
        val frame = WebSocketFrame.ping("ping")
        val message = eventLooper.obtainAsyncMessage(MSG_WHAT_PING, frame)
        eventLooper.removeMessages(MSG_WHAT_PING)
        eventLooper.sendMessageDelayed(message, delay)
    }

    /**
     * Runs on the reader thread until it is interrupted or an exception ends the connection. The
     * 8-byte buffer is reused for the two-byte header, extended lengths and small control
     * payloads.
     */
    private fun readMessages(stream: InputStream) {
        var buffer = ByteArray(8)
        while (!Thread.interrupted()) {
            val bytesRead = WebSocketUtils.readNBytes(stream, buffer, 0, 2)
            // Fewer than two bytes means the stream has ended.
            if (bytesRead < 2) {
                throw EOFException()
            }

            // Any incoming frame counts as a heartbeat and postpones the next ping.
            lastHeartbeat = SystemClock.elapsedRealtime()

            // First two header bytes: FIN/RSV1-3/opcode, then MASK/payload length
            val byte1 = buffer[0].toInt()
            val rsv1Flag = byte1 and 0b01000000 != 0
            val rsv2Flag = byte1 and 0b00100000 != 0
            val rsv3Flag = byte1 and 0b00010000 != 0
            val opcode = (byte1 and 0b00001111).toByte()
            val byte2 = buffer[1].toInt()
            // byte2 comes from a sign-extended byte, so a set mask bit makes it negative and sets
            // every bit above the low seven. For example, 0x85 becomes -123 and maskFlag is true.
            val maskFlag = byte2 and 0b01111111.inv() != 0
            var length = byte2 and 0b10000000.inv()

            // Any of these bits aborts the reader with IrrecoverableException, which the reader's
            // catch turns into a disconnect.
            if (maskFlag || rsv1Flag || rsv2Flag || rsv3Flag) {
                throw IrrecoverableException("Corrupt data received from server")
            }

            MRGSLog.d("${TAG} received control code: $opcode")
            when {
                // Opcodes at or above the close code are control frames; their length must fit the
                // 7-bit field with no extension.
                opcode >= WebSocketFrame.Opcode.CONNECTION_CLOSE.code -> {
                    if (length > 125 || length < 0) throw IOException("Control frame exceeds allowed size")

                    if (opcode == WebSocketFrame.Opcode.PING.code) {
                        // Ping payloads of up to 8 bytes reuse the buffer. The pong echoes exactly
                        // length bytes and is queued through send onto the looper thread.
                        val payload = if (length <= 8) buffer else ByteArray(length)
                        if (WebSocketUtils.readNBytes(stream, payload, 0, length) < length) {
                            throw EOFException("Couldn't read payload for ping message")
                        }
                        send(WebSocketFrame.pong(payload.copyOf(length), length))
                        continue
                    }

                    if (opcode == WebSocketFrame.Opcode.CONNECTION_CLOSE.code) {
                        var code = 0
                        // A close payload starts with a two-byte code when at least two bytes are
                        // present, and any remainder is the reason text. For example, length 5
                        // reads the code, then 3 reason bytes.
                        if (length >= 2) {
                            length -= 2
                            code = WebSocketUtils.readUnsignedShort(stream, buffer)
                        }

                        val payload = if (length > 0) {
                            if (length > 8) buffer = ByteArray(length)
                            if (WebSocketUtils.readNBytes(stream, buffer, 0, length) < length) {
                                throw SocketClosedException("Couldn't read payload for close message")
                            }
                            buffer
                        } else {
                            WebSocketUtils.EMPTY_PAYLOAD
                        }

                        val reason = "Sever closed connection: [$code] - ${String(payload, 0, length)}"
                        // Both exceptions leave this loop and reach the reader's catch, which
                        // closes the socket and calls disconnect with them.
                        if (code == CLOSE_REASON_EXPIRED) {
                            throw SocketExpiredException(reason)
                        } else {
                            throw SocketClosedException(reason)
                        }
                    }
                }
            }

            // Values 126 and 127 mark extended lengths read from the following bytes; smaller
            // values are the length itself.
            if (length == 126) {
                length = WebSocketUtils.readUnsignedShort(stream, buffer)
            } else if (length == 127) {
                length = WebSocketUtils.readInteger(stream, buffer)
            }

            // Other control frames are skipped
            if (opcode >= WebSocketFrame.Opcode.CONNECTION_CLOSE.code) {
                WebSocketUtils.skipNBytes(stream, length)
                continue
            }

            MRGSLog.d("${TAG} Received new data from websocket")

            // Each data frame is read whole into a fresh array and delivered on its own; frames
            // are not joined here.
            val data = ByteArray(length)
            if (WebSocketUtils.readNBytes(stream, data, 0, length) < length) {
                throw EOFException("Couldn't read message")
            }

            // onDataReceived runs on the reader thread, and listener exceptions are logged so they
            // do not stop reading.
            run {
                try {
                    listener?.onDataReceived(this@WebSocketClient, data)
                } catch (error: Throwable) {
                    MRGSLog.error(
                        "$TAG listener#onDataReceived thrown exception: ${error.message}",
                        error
                    )
                }
            }
        }
    }

    /**
     * The loop moves any other state to DISCONNECTED once, so only the first of several concurrent
     * calls goes on. With no open socket, cleanup and onDisconnected happen right here. With an
     * open socket, a close frame is queued and the looper finishes the teardown after writing it.
     */
    @Synchronized
    fun disconnect(e: Throwable? = null) {
        while (true) {
            val state = this.state.get()
            if (state == State.DISCONNECTED) {
                return
            }
            if (this.state.compareAndSet(state, State.DISCONNECTED)) {
                break
            }
        }

        // Clears queued frames, pings and connect requests, so the close frame is the next message
        // handled.
        eventLooper.removeCallbacksAndMessages(null)
        if (socket?.run { !isClosed && isConnected } != true) {
            releaseSocketAndThreads(socket)
            listener?.onDisconnected(this, e)
            return
        }

        // Close code 1001 followed by the reason "bye"
        val closeMessage = WebSocketFrame.close(byteArrayOf(3, -23, 98, 121, 101))
        send(MSG_WHAT_CLOSE, closeMessage)
    }

    /**
     * Quits the looper thread 2000 ms after queuing the close; quitSafely still handles messages
     * already due, so the close frame goes out first. After it quits, this client processes no
     * further messages.
     */
    @Synchronized
    fun release() {
        disconnect()
        if (eventLooperThread.isAlive) {
            eventLooper.postDelayed({
                if (eventLooperThread.isAlive) {
                    eventLooperThread.quitSafely()
                }
            }, 2000)
        }
    }

    /**
     * Interrupting the reader before closing the socket marks its coming read failure as intended,
     * so the reader's catch stays silent. Callers pass in the socket to close.
     */
    private fun releaseSocketAndThreads(socket: Socket?) {
        val thread = readThread
        readThread = null
        if (thread != null && !thread.isInterrupted && thread.isAlive) {
            try {
                thread.interrupt()
            } catch (error: Exception) {
                MRGSLog.error(
                    "$TAG Couldn't stop socket read thread, cause: " + error.message,
                    error
                )
            }
        }
        MRGSStreamUtils.closeSilently(outputStream)
        MRGSStreamUtils.closeSilently(socket)
    }

    /**
     * Values are milliseconds. A pingInterval of 0 or less turns off pings and the init check, and
     * socketReadTimeout is narrowed to Int for soTimeout.
     */
    class Builder {
        var socketReadTimeout: Long = 30000
        var pingInterval: Long = 20000
        var reconnectDelay: Long = 5000
    }

}
