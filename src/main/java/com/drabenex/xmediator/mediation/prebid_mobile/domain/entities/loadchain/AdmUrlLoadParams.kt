/*
 * Success link that fires when custom targeting holds bid_adm_url, and wraps that value in a
 * BidAdmUrl with the current log tag.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.mediation.prebid_mobile.infrastructure.BidAdmUrl

class AdmUrlLoadParams : LoadParamsSuccess() {
    override val targetKey: String = "bid_adm_url"
    override fun getBidAdm(bidAdm: String): BidAdmUrl = BidAdmUrl(bidAdm, logTag)

}
