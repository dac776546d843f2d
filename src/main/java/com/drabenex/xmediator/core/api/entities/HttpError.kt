/*
 * Closed set of HTTP failures: a singleton socket timeout and an unexpected error carrying any
 * message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    object SocketTimeout : HttpError() {
        private val label = "SocketTimeout"
        override val message: String get() = label
    }
    data class Unexpected(override val message: String): HttpError()
    abstract val message: String
}
