package games.my.mrgs.support.internal.utils

import android.os.Handler
import android.os.Message
import androidx.annotation.RestrictTo

/**
 * A message that is not held back by sync barriers (e.g. while the UI draws).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
fun Handler.obtainAsyncMessage(what: Int, obj: Any? = null): Message =
    Message.obtain(this, what, obj).apply { isAsynchronous = true }
