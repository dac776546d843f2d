/*
 * Error link that matches only a null parameter map and answers InvalidConfiguration; any non-null
 * map goes to nextCreator.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class NoParamsError : LoadParamsError() {
    override fun sendError(): AdapterLoadError = AdapterLoadError.InvalidConfiguration
    override fun isValidRule(params: Map<String, Any>?): Boolean = params == null
}
