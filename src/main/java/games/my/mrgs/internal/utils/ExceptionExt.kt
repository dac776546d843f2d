/*
 * Classifies a failure as a timeout after peeling away CancellationException wrappers, so a
 * timeout surfacing through a cancelled future still counts as one.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun Throwable.isTimeoutException(): Boolean {
    // The check runs on the unwrapped exception, not the receiver itself.
    val throwable = unwrapCancellationException()
    return when(throwable) {
        is TimeoutException,
        is ConnectException,
        is SocketTimeoutException -> true
        else -> false
    }
}


@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun Throwable.unwrapCancellationException(): Throwable {
    // Walks the receiver and its cause chain to the first link that is not a
    // CancellationException; if every link is one, the receiver is returned. Example: Cancellation
    // → IOException(cause TimeoutException) yields the TimeoutException.
    generateSequence(this as Throwable?) { it.cause }.forEach { th ->
        if (th !is CancellationException) {
            return when {
                th is IOException && th.cause is TimeoutException -> th.cause!!
                else -> th ?: this
            }
        }
        if (th == th.cause) return this
    }
    return this
}
