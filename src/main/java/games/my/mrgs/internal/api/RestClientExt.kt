/*
 * Bridges the callback-based RestClient into coroutines. A builder DSL produces an HttpRequest,
 * and request() enqueues the call, then suspends until exactly one of the two callbacks resumes
 * it.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun HttpRequest(block: HttpRequest.Builder.() -> Unit): HttpRequest {
    return HttpRequest.Builder().apply(block).build()
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun RestClient.request(request: HttpRequest): HttpResponse {
    // On success the coroutine resumes with the response; on failure the IOException is thrown at
    // the suspension point.
    return suspendCoroutine { continuation ->
        newCall(request).enqueue(object: Callback {
            override fun onResponse(call: Call, response: HttpResponse) {
                continuation.resume(response)
            }

            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }
        })
    }
}

/**
 * Builds the request from the DSL block, then takes the same suspending path as
 * request(HttpRequest).
 */
suspend fun RestClient.request(block: HttpRequest.Builder.() -> Unit): HttpResponse {
    return request(HttpRequest(block))
}
