/*
 * Turns the callback-based OpenUDID lookup into a suspending call that returns the device id.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSDevice
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun MRGSDevice.getDeviceId(): String = suspendCoroutine { continuation ->
        getOpenUDID(object : MRGSDevice.CallbackOpenUDID {
            override fun result(deviceId: String) {
                // If the callback never fires, the caller stays suspended.
                continuation.resume(deviceId)
            }
        })
    }
