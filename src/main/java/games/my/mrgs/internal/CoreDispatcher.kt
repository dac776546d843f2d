/*
 * Holds the hot flows that CoreDelegates exposes and pushes consent-status and push-token updates
 * into them without suspending.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CoreDispatcher {
    /**
     * With DROP_OLDEST, tryEmit always succeeds: once replay 1 plus 5 extra slots are full for a
     * slow collector, the oldest value is dropped.
     */
    private val overflow = BufferOverflow.DROP_OLDEST

    internal val onConsentChanged = MutableSharedFlow<ConsentStatus>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = overflow
    )

    internal val onFirebaseNewToken = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = overflow
    )

    fun dispatchConsentStatus(status: ConsentStatus) {
        onConsentChanged.tryEmit(status)
    }

    fun dispatchFirebasePushToken(pushToken: String) {
        onFirebaseNewToken.tryEmit(pushToken)
    }
}
