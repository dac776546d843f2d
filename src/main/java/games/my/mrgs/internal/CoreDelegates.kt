/*
 * Exposes the dispatcher's consent-status and push-token flows as read-only SharedFlows, so other
 * modules can collect them but only CoreDispatcher emits.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CoreDelegates {
    val onConsentChanged: SharedFlow<ConsentStatus> = CoreDispatcher.onConsentChanged.asSharedFlow()
    val onFirebasePushTokenChanged: SharedFlow<String> = CoreDispatcher.onFirebaseNewToken.asSharedFlow()
}
