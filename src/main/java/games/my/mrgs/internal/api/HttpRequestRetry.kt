package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.utils.isTimeoutException
import java.util.concurrent.CancellationException
import kotlin.math.pow

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HttpRequestRetry {

    /**
     * Defaults: 3 retries, retry on 5xx, retry on exceptions other than timeouts and cancellation,
     * and exponential delay.
     */
    class Configuration {
        var maxRetries: Int = 3

        internal lateinit var shouldRetry: ShouldRetryContext.(HttpRequest, HttpResponse) -> Boolean

        /**
         * These calls set the lateinit predicates and delay, so they are always set before use.
         */
        init {
            retryOnServerErrors()
            retryOnException()
            exponentialDelay()
        }

        /**
         * Configures the client to not retry requests.
         */
        fun noRetry() {
            // The delay function is left as is.
            maxRetries = 0
            shouldRetry = { _, _ -> false }
            shouldRetryOnException = { _, _ -> false }
        }

        /**
         * Configures the client to retry a request when the result of the [block] function applied to that request is `true`.
         */
        fun retryIf(
            block: ShouldRetryContext.(HttpRequest, HttpResponse) -> Boolean
        ) {
            // This replaces the previous predicate, including the 5xx default; it does not combine
            // with it.
            shouldRetry = block
        }

        /**
         * Configures the client to retry a request when receiving a `5xx` response from the server.
         */
        fun retryOnServerErrors() = retryIf { _, response -> response.code() in 500..599 }

        /**
         * Configures the client to retry a request, if exception occurred during the request.
         *
         * You can specify whether to retry on a timeout by setting the [retryOnTimeout] flag.
         */
        fun retryOnException(retryOnTimeout: Boolean = false) = retryOnExceptionIf { _, cause ->
            when {
                // Timeouts are tested before cancellation, so a cause matching both follows
                // retryOnTimeout.
                cause.isTimeoutException() -> retryOnTimeout
                cause is CancellationException -> false
                else -> true
            }
        }

        /**
         * Configures the client to retry a request, if [cause] satisfies the given [block].
         */
        fun retryOnExceptionIf(
            block: ShouldRetryContext.(HttpRequest, cause: Throwable) -> Boolean
        ) {
            shouldRetryOnException = block
        }

        internal lateinit var shouldRetryOnException: ShouldRetryContext.(HttpRequest, cause: Throwable) -> Boolean

        /**
         * Configures the client to calculate delay for a specific [DelayContext] before the next retry attempt.
         */
        fun delayMillis(
            block: DelayContext.(retry: Int) -> Long
        ) {
            delayMillis = block
        }

        internal lateinit var delayMillis: DelayContext.(retry: Int) -> Long

        /**
         * Configures the client to delay a request using the exponential method.
         *
         * By default, the exponential delay is calculated with the expression (base ^ retry) * 1000ms with a maximum [maxDelayMs].
         * However, you may change the [base] and [maxDelayMs].
         */
        fun exponentialDelay(
            base: Double = 2.0,
            maxDelayMs: Long = 30_000L
        ) {
            // check throws IllegalStateException on a non-positive base or cap.
            check(base > 0.0)
            check(maxDelayMs > 0L)
            // The power is truncated before scaling. With base 2: retry 1 gives 2000 ms and retry
            // 5 gives 32000, capped to 30000. With base 1.5, retry 1 gives 1000 ms.
            delayMillis { retry ->
                minOf(base.pow(retry).toLong() * 1000, maxDelayMs)
            }
        }

    }

    /**
     * response or cause may be null, depending on whether the attempt got a response or threw.
     */
    class DelayContext(
        val request: HttpRequest,
        val response: HttpResponse?,
        val cause: Throwable?,
    )

    class ShouldRetryContext(
        val retryCount: Int,
    )

}
