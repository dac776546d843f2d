/*
 * Carries an adapter error code, a short error name and the optional original message.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.error

data class PBMError(
    val adapterCode: Int,
    val errorName: String,
    val reason: String?
)
