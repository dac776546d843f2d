/*
 * Why an ad could not be shown; toString returns the message, and only ShowFailed carries adapter
 * details, both of which default to null.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError(val message: String) {
    object NotRequested : ShowError("NotRequested")
    object NoLongerAvailable : ShowError("NoLongerAvailable")
    object AlreadyUsed : ShowError("AlreadyUsed")
    object Loading : ShowError("Loading")
    data class ShowFailed(val adapterCode: Int? = null, val errorName: String? = null) : ShowError("ShowFailed")

    override fun toString() = message
}
