/*
 * Sends a request through the chain and repeats it while the retry configuration allows. Before
 * the first attempt it adds a User-Agent header and a fresh mrgs-request-unique-id. Every retry
 * gets a new id plus headers naming the previous id and why that attempt failed. The returned
 * response is stamped with the start time of the first attempt and the end time of the last.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.internal.api.HttpRequestRetry.DelayContext
import games.my.mrgs.internal.api.HttpRequestRetry.ShouldRetryContext
import games.my.mrgs.internal.utils.ThreadUtils
import java.io.IOException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class RetryRequestInterceptorV2(block: HttpRequestRetry.Configuration.() -> Unit = {}) : Interceptor {
    private val retryConfig = HttpRequestRetry.Configuration().apply { block() }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        var request = withRequestId(withUserAgent(chain.request()))
        var response: HttpResponse? = null
        // A retry configuration attached to the incoming request overrides the one given to this
        // interceptor's constructor.
        val retryConfig = chain.request().retryConfiguration ?: retryConfig
        var exception: Throwable? = null
        val maxRetryCount = retryConfig.maxRetries

        val requestStartTimestamp = System.currentTimeMillis()
        var attempt = 0
        while (true) {
            // Each attempt starts clean, so the delay and the fail-reason header describe this
            // attempt only.
            response = null
            exception = null
            try {
                response = chain.proceed(request)
                // With maxRetries = 2, attempts 0, 1 and 2 run, so there are at most three calls;
                // at attempt 2 the response is returned whatever shouldRetry would say.
                if (attempt >= maxRetryCount || !retryConfig.shouldRetry(ShouldRetryContext(attempt), chain.request(), response)) {
                    return response.newBuilder()
                        .startTimeDirty(requestStartTimestamp)
                        .endTimeDirty(System.currentTimeMillis())
                        .build()
                }
            } catch (e: Throwable) {
                exception = e
                // The original throwable is rethrown unchanged once retries are used up or the
                // predicate declines.
                if (attempt >= maxRetryCount || !retryConfig.shouldRetryOnException(ShouldRetryContext(attempt), chain.request(), e)) {
                    throw e
                }
            }
            attempt++
            val retryDelay = retryConfig.delayMillis(DelayContext(chain.request(), response, exception), attempt)
            ThreadUtils.sleepSafe(retryDelay)
            request = swapRequestId(request, response, exception)
        }
    }

    private fun withUserAgent(request: HttpRequest): HttpRequest {
        return request.newBuilder()
            .addHeader("User-Agent", "MRGSHTTPRequest")
            .build()
    }
    private fun withRequestId(request: HttpRequest): HttpRequest {
        return request.newBuilder()
            .addHeader("mrgs-request-unique-id", MRGS.generateUniqueId())
            .build()
    }

    // Edits the headers list of the passed request in place, then builds a copy with the new
    // headers. If there was no previous id, the identifier header is an empty string. For a 503
    // response with message "Unavailable", the reason reads "code: 503 message: Unavailable".
    private fun swapRequestId(request: HttpRequest, response: HttpResponse?, cause: Throwable?): HttpRequest {
        val previousRequestId = request.headers().find { it.first == "mrgs-request-unique-id" }
        if (previousRequestId != null) {
            request.headers.remove(previousRequestId)
        }
        // Only the latest attempt is described, so earlier attempts' headers go.
        request.headers.removeAll { it.first == "mrgs-previous-request-identifier" || it.first == "mrgs-previous-request-fail-reason" }
        val failureReason = if (response != null) "code: ${response.code()} message: ${response.message()}" else "exception: $cause"
        return request.newBuilder()
            .addHeader("mrgs-request-unique-id", MRGS.generateUniqueId())
            .addHeader("mrgs-previous-request-identifier", previousRequestId?.second ?: "")
            .addHeader("mrgs-previous-request-fail-reason", failureReason)
            .build()
    }
}
