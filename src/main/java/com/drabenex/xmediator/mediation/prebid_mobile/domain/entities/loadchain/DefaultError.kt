/*
 * Catch-all error link: its rule accepts any input, null included, so it always answers
 * InvalidConfiguration and never calls a next link.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class DefaultError : LoadParamsError() {
    override fun sendError(): AdapterLoadError.InvalidConfiguration = AdapterLoadError.InvalidConfiguration
    override fun isValidRule(params: Map<String, Any>?): Boolean = true
}
