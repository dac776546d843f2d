package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.RetryDelay
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultSource
import com.google.gson.annotations.SerializedName

/**
 * One instance of a waterfall response: the network adapter to load and its settings. Gson leaves
 * absent numbers at 0 and absent flags at false.
 */
data class InstanceDto(
    @SerializedName("id") val id: String,
    @SerializedName("network") val network: String,
    @SerializedName("network_id") val networkId: String?,
    @SerializedName("class_name") val className: String,
    @SerializedName("params") val params: Map<String, Any>?,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("bidding") val bidding: Boolean,
    @SerializedName("priority") val priority: Int,
    @SerializedName("partner_mode") val partnerMode: Int,
    @SerializedName("retry_delay") val retryDelay: Long?,
    @SerializedName("cacheable") val cacheable: Boolean,
    @SerializedName("already_loaded_cacheable") val alreadyLoadedCacheable: Boolean,
    @SerializedName("extras") val extras: Map<String, Any>?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
) {
    /**
     * The ad type is the waterfall's; every instance of a response is placed by the back end
     * itself (X3M). partner_mode is the PartnerMode ordinal, an unknown one a plain waterfall.
     */
    fun toDomain(adType: AdType) = AdapterConfiguration(
        id = id,
        name = network,
        networkId = networkId,
        className = className,
        adapterType = adType,
        settings = params.orEmpty(),
        ecpm = ecpm,
        bidding = bidding,
        priority = priority,
        partnerMode = PartnerMode.entries.getOrElse(partnerMode) { PartnerMode.WATERFALL },
        retryDelay = retryDelay?.let { RetryDelay(it) },
        isCacheable = cacheable,
        alreadyLoadedCacheable = alreadyLoadedCacheable,
        source = ResultSource.X3M,
        extras = extras,
        notifyParams = notifyParams,
    )
}
