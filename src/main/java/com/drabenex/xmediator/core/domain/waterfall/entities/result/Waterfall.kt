/*
 * Holds one waterfall's settings: the ordered adapter instances, optional fast-impression cache
 * entries, confidence threshold and timeout, refresh interval, notify parameters, an optional next
 * phase and extra waterfall info.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.banner.RefreshInterval
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo

data class Waterfall(
    val id: String,
    val adLifecycle: LifecycleInfo,
    val instances: ArrayList<AdapterConfiguration>,
    val fastImpressionInstances: ArrayList<CacheEntry>?,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: RefreshInterval,
    val notifyParams: Map<String, Any>?,
    val nextPhase: Phase?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo
) {
    /**
     * Alias of adLifecycle; being computed in the body, it takes no part in data-class equality,
     * hashCode or copy.
     */
    val lifecycleInfo: LifecycleInfo get() = adLifecycle
}
