/*
 * Outcome of SDK initialization: a session id on success, or one of two fixed error objects with
 * preset messages.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data class Success(val sessionId: String) : InitResult()

    sealed class Error(val message: String) : InitResult() {
        object RequestFailed : Error("Initialization request failed")
        object ReInit : Error("The SDK is already initialized")
    }
}
