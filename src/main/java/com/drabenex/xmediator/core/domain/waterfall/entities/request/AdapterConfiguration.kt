package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.core.RetryDelay
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultSource

/**
 * One instance of a waterfall as the back end sent it: which network adapter to load (className,
 * adapterType, settings), its expected eCPM and order, and how it may be cached.
 */
data class AdapterConfiguration(
    val id: String,
    val name: String,
    val networkId: String?,
    val className: String,
    val adapterType: AdType,
    val settings: Map<String, Any>,
    val ecpm: Float?,
    val bidding: Boolean,
    val priority: Int,
    val partnerMode: PartnerMode,
    val retryDelay: RetryDelay?,
    val isCacheable: Boolean,
    val alreadyLoadedCacheable: Boolean,
    val source: ResultSource?,
    val extras: Map<String, Any>?,
    val notifyParams: Map<String, Any>?,
) {
    // The engine copies name these fields differently; each name reads the same field (network is
    // the adapter class the instance is loaded with).
    val adapterId: String get() = id
    val key: String get() = id
    val instanceId: String get() = id
    val network: String get() = className
    val partner: String get() = name
    val cpm: Float? get() = ecpm
    val instanceValue: Float? get() = ecpm
    val cacheable: Boolean get() = isCacheable
    val resultSource: ResultSource? get() = source
}
