/*
 * Base for succeeding links: each subclass names a key inside the custom_targeting map and how to
 * wrap that markup. create first stores the log tag, so getBidAdm in subclasses can read it. If
 * the key holds a value, create builds PrebidMobileLoadParams from the wrapped markup, the
 * rewarded flag, vast_strategy and test. Otherwise it forwards the call to nextCreator.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.loadchain

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.prebid_mobile.domain.BidAdm
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams

abstract class LoadParamsSuccess : LoadParamsChain {
    /**
     * Assigned on each create call, so it is only readable after the first one.
     */
    lateinit var logTag: String
    lateinit var nextCreator: LoadParamsChain

    abstract val targetKey: String
    abstract fun getBidAdm(bidAdm: String): BidAdm

    override fun create(params: Map<String, Any>?, isRewarded: Boolean, logTag: String) : Either<AdapterLoadError, PrebidMobileLoadParams> {
        this.logTag = logTag
        return if (isValidParam(params) && params != null) {
            val custom = params["custom_targeting"] as Map<String, Any>
            // Only a value whose string form is "true", in any letter case, yields true, so a
            // missing test entry gives false; a missing vast_strategy becomes an empty string.
            val test = params["test"]?.toString().toBoolean()
            val vastStrategy = params["vast_strategy"]?.toString() ?: ""
            val bidAdm = custom[targetKey] as String
            success(PrebidMobileLoadParams(getBidAdm(bidAdm), isRewarded, vastStrategy, test))
        } else {
            nextCreator.create(params, isRewarded, logTag)
        }
    }

    /**
     * True only when custom_targeting is a map whose entry at targetKey is non-null; a
     * custom_targeting of another type fails the safe cast and yields false.
     */
    private fun isValidParam(params: Map<String, Any>?) : Boolean =
        (params?.get("custom_targeting") as? Map<String, Any>)?.get(targetKey) as String? != null
}
