/*
 * Hands back the markup it was given, calling the callback synchronously before getAdm returns.
 * Callers therefore get the same Either result as for a fetched markup, with no thread hop.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.BidAdm

/**
 * The markup came with the bid.
 */
class BidAdmFixed(private val adm: String, private val logTag: String) : BidAdm {
    override fun getAdm(callback: (Either<AdapterLoadError, String>) -> Unit) {
        callback(success(adm))
    }
}
