package games.my.mrgs.support.internal.tinysocket

import androidx.annotation.RestrictTo
import java.io.DataOutputStream
import java.io.IOException
import java.security.SecureRandom
import org.json.JSONObject

/**
 * A single, final client frame (RFC 6455): written masked with a new random key.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class WebSocketFrame private constructor(
    val opcode: Opcode,
    private val payload: ByteArray,
    private val length: Int = payload.size,
) {

    enum class Opcode(val code: Byte) {
        CONTINUATION(0),
        TEXT(1),
        BINARY(2),
        CONNECTION_CLOSE(8),
        PING(9),
        PONG(10),
    }

    companion object {
        private val random = SecureRandom()

        fun text(json: JSONObject): WebSocketFrame = WebSocketFrame(Opcode.TEXT, json.toString().toByteArray(Charsets.UTF_8))

        fun ping(message: String): WebSocketFrame = WebSocketFrame(Opcode.PING, message.toByteArray(Charsets.UTF_8))

        fun pong(payload: ByteArray, length: Int): WebSocketFrame = WebSocketFrame(Opcode.PONG, payload, length)

        fun close(payload: ByteArray): WebSocketFrame = WebSocketFrame(Opcode.CONNECTION_CLOSE, payload)
    }

    @Throws(IOException::class)
    fun writeTo(out: DataOutputStream) {
        out.writeByte(0x80 or opcode.code.toInt())
        when {
            length <= 125 -> out.writeByte(0x80 or length)
            length <= 0xFFFF -> {
                out.writeByte(0x80 or 126)
                out.writeShort(length)
            }
            else -> {
                out.writeByte(0x80 or 127)
                out.writeLong(length.toLong())
            }
        }
        val mask = ByteArray(4).also { random.nextBytes(it) }
        out.write(mask)
        val masked = ByteArray(length) { i -> (payload[i].toInt() xor mask[i % 4].toInt()).toByte() }
        out.write(masked)
        out.flush()
    }

    override fun toString(): String {
        val text = if (opcode == Opcode.TEXT) String(payload, 0, length, Charsets.UTF_8) else "$length bytes"
        return "WebSocketFrame(opcode=$opcode, payload=$text)"
    }
}
