/*
 * Helpers that pull error text, server time and request duration out of an HttpResponse.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.internal.api.HttpResponse
import org.json.JSONObject

fun HttpResponse.getErrorMessage(): String {
    val body = body()
    if (!body.isNullOrEmpty()) {
        try {
            // A body that isn't JSON, lacks "error" or holds an empty one falls through to the
            // status message.
            JSONObject(body).getString("error").takeIf(String::isNotEmpty)?.let { return it }
        } catch (th: Exception) {
            // ignore
        }
    }

    if (!message().isNullOrEmpty()) {
        return message()
    }

    return "code: ${code()}, message: ${body?.takeIf(String::isNotEmpty) ?: "Unknown error."}"
}

@Throws(Exception::class)
fun HttpResponse.serverTimeOrException(): Long {
    // "ts" is read in seconds and returned in milliseconds, e.g. 1700 becomes 1700000; a null body
    // throws.
    return JSONObject(body()!!).getLong("ts") * 1000
}

fun HttpResponse.tookTime(): Long = endTime() - startTime()

fun HttpResponse.tookTimeDirty(): Long {
    val time = endTimeDirty() - startTimeDirty()
    return when {
        // A zero or negative span is reported as -1.
        time <= 0L -> -1L
        else -> time
    }
}
