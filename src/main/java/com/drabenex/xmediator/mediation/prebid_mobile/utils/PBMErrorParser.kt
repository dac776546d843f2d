package com.drabenex.xmediator.mediation.prebid_mobile.utils

import com.drabenex.xmediator.mediation.prebid_mobile.domain.error.ErrorInternalGeneric
import com.drabenex.xmediator.mediation.prebid_mobile.domain.error.PBMErrorProcessor

/**
 * Reads a Prebid error message with the known processors; the first that recognises it gives the
 * code and name. An unrecognised message keeps only the message as reason.
 */
class PBMErrorParser(message: String?) {

    private val processors: List<PBMErrorProcessor> = listOf(ErrorInternalGeneric())

    private val error = message?.let { text -> processors.firstNotNullOfOrNull { it.process(text) } }

    val adapterCode: Int? = error?.adapterCode
    val errorName: String? = error?.errorName
    val reason: String? = error?.reason ?: message
}
