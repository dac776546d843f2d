/*
 * Broadcasts a payload-free user-changed signal to every collector of onUserChangedEvent.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class MRGSUsersKt {
    /**
     * Default suspend overflow: when replay 1 plus 10 extra slots are all held by a slow
     * collector, tryEmit returns false and that event is lost; new collectors get the last event
     * at once.
     */
    private val _onUserChangedEvent = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 10
    )
    val onUserChangedEvent: SharedFlow<Unit> = _onUserChangedEvent.asSharedFlow()

    fun notifyUserChanged() {
        try {
            _onUserChangedEvent.tryEmit(Unit)
        } catch (th: Throwable) {
            MRGSLog.error("MRGSUsers couldn't notify user changes, cause:", th)
        }
    }
}
