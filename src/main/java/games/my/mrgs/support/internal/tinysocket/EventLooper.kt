/*
 * Handler bound to the given Looper; it runs default handling, then passes every message to the
 * listener lambda, which WebSocketClient uses to run its onEvent.
 */
package games.my.mrgs.support.internal.tinysocket

import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class EventLooper(looper: Looper, val listener: (msg: Message) -> Unit) :
    Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        listener(msg)
    }
}
