/*
 * Bridges TransferManager's callback-based requestAsync to coroutines.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.Call
import games.my.mrgs.internal.api.Callback
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 *
 * Make an Http transaction and suspend the current coroutine.
 *
 * @throws IOException if transaction has been foiled.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Throws(IOException::class)
suspend fun makeHttpRequest(request: HttpRequest): HttpResponse {
   // suspendCoroutine ignores cancellation, so cancelling the calling coroutine neither aborts the
   // request nor stops the wait.
   return suspendCoroutine { continuation ->
        TransferManager.requestAsync(
            request,
            object : Callback {
                override fun onResponse(call: Call, response: HttpResponse) {
                    // Whatever response reaches onResponse is returned as is; checking its status
                    // code is up to the caller.
                    continuation.resume(response)
                }

                override fun onFailure(call: Call, e: IOException) {
                    // The IOException is rethrown at the suspension point in the caller's
                    // coroutine.
                    continuation.resumeWithException(e)
                }
            }
        )
    }
}
