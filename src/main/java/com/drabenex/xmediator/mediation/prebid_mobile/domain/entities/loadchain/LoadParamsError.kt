/*
 * Base for failing links in the load-parameters chain. create asks the subclass's isValidRule
 * whether the input matches its failure case. On a match it logs a warning with the error and its
 * code and returns that error. Otherwise it passes all arguments unchanged to nextCreator.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile

abstract class LoadParamsError: LoadParamsChain {
    /**
     * Must be assigned before create sees input this link rejects, or the lateinit read throws.
     */
    lateinit var nextCreator: LoadParamsChain

    abstract fun sendError(): AdapterLoadError
    abstract fun isValidRule(params: Map<String, Any>?): Boolean

    override fun create(params: Map<String, Any>?, isRewarded: Boolean, logTag: String): Either<AdapterLoadError, PrebidMobileLoadParams> =
        if (isValidRule(params)) {
            val errorToSend = sendError()
            XMediatorLogger.warning(Category.prebidMobile) { "LoadParamsError with error: $errorToSend - ${errorToSend.code}" }
            error(errorToSend)
        } else {
            nextCreator.create(params, isRewarded, logTag)
        }
}
