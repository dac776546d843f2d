/*
 * Wraps the markup found under the bid_adm key in a BidAdmFixed, passing along the stored log tag.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.BidAdmFixed

class AdmLoadParams : LoadParamsSuccess() {
    override val targetKey: String = "bid_adm"
    override fun getBidAdm(bidAdm: String): BidAdmFixed = BidAdmFixed(bidAdm, logTag)
}
