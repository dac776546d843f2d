/*
 * Why a load failed; toString gives the message, and for RequestFailed that message includes the
 * HTTP error's message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError(val message: String) {
    data class RequestFailed(val httpError: HttpError) : LoadError("RequestFailed: ${httpError.message}")
    object NoFill : LoadError("NoFill")
    object AlreadyUsed : LoadError("AlreadyUsed")

    override fun toString() = message
}
