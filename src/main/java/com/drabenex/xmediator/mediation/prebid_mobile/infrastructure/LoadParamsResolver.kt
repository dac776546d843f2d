package com.drabenex.xmediator.mediation.prebid_mobile.infrastructure

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain.AdmLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain.AdmUrlLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain.DefaultError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain.NoAdmError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain.NoParamsError

/**
 * Runs the params through the chain: no params, then a fixed adm, then an adm URL, then no adm,
 * and the default error last. The first link that answers decides.
 */
object LoadParamsResolver {

    @Suppress("UNCHECKED_CAST")
    fun resolve(
        params: Map<String, Any?>?,
        isRewarded: Boolean,
        logTag: String
    ): Either<AdapterLoadError, PrebidMobileLoadParams> {
        val noParams = NoParamsError()
        val adm = AdmLoadParams()
        val admUrl = AdmUrlLoadParams()
        val noAdm = NoAdmError()
        noParams.nextCreator = adm
        adm.nextCreator = admUrl
        admUrl.nextCreator = noAdm
        noAdm.nextCreator = DefaultError()
        return noParams.create(params as Map<String, Any>?, isRewarded, logTag)
    }
}
