package com.drabenex.xmediator.mediation.prebid_mobile.activity

import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileParams
import java.util.concurrent.ConcurrentHashMap

/**
 * The params of each loaded full-screen ad, by the adapter's log tag, until the adapter is
 * destroyed; the render activity reads them when it is launched with that tag.
 */
object ParamsCache {
    private val params = ConcurrentHashMap<String, PrebidMobileParams>()

    fun addParams(logTag: String, value: PrebidMobileParams) {
        params[logTag] = value
    }

    fun removeParams(logTag: String) {
        params.remove(logTag)
    }

    fun getParams(logTag: String): PrebidMobileParams? = params[logTag]
}
