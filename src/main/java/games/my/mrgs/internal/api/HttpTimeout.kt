/*
 * Holds three millisecond timeouts (request, connect, read) as an immutable value, assembled
 * through the mutable nested Configuration. The Configuration setters reject zero and negative
 * values with IllegalArgumentException, but the constructor defaults are 0, so a timeout that is
 * never set reaches the built object as 0.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HttpTimeout private constructor(
    val requestTimeoutMillis: Long,
    val connectTimeoutMillis: Long,
    val readTimeoutMillis: Long
) {
    class Configuration(
        private var _requestTimeoutMillis: Long = 0L,
        private var _connectTimeoutMillis: Long = 0L,
        private var _readTimeoutMillis: Long = 0L
    ) {

        var requestTimeout: Long
            get() = _requestTimeoutMillis
            set(value) {
                require(value > 0L) { "Only positive timeout value is allowed" }
                _requestTimeoutMillis = value
            }
        var connectTimeout: Long
            get() = _connectTimeoutMillis
            set(value) {
                require(value > 0L) { "Only positive timeout value is allowed" }
                _connectTimeoutMillis = value
            }
        var readTimeout: Long
            get() = _readTimeoutMillis
            set(value) {
                require(value > 0L) { "Only positive timeout value is allowed" }
                _readTimeoutMillis = value
            }

        /**
         * Copies the current backing values, so later changes to this Configuration do not affect
         * an HttpTimeout that was already built.
         */
        fun build(): HttpTimeout {
            return HttpTimeout(_requestTimeoutMillis, _connectTimeoutMillis, _readTimeoutMillis)
        }
    }
}
