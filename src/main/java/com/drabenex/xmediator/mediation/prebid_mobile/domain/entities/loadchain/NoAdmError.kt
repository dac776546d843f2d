/*
 * Error link that answers RequestFailed(100100) when there is no bid markup: custom_targeting is
 * absent or not a map, or it holds neither bid_adm nor bid_adm_url.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class NoAdmError : LoadParamsError() {
    override fun sendError(): AdapterLoadError = AdapterLoadError.RequestFailed(100100)

    override fun isValidRule(params: Map<String, Any>?): Boolean {
        val customTargeting = params?.get("custom_targeting") as? Map<String, Any>
        // && binds tighter than ||, so a null map matches on its own, while a present map matches
        // only when both keys are null or absent.
        return customTargeting == null || customTargeting["bid_adm"] as String? == null && customTargeting["bid_adm_url"] == null
    }
}
