/*
 * Gson-mapped waterfall reply holding the instances to try, optional fast impression instances,
 * refresh and autoload delays, confidence, notify params and a next phase. withInstances derives a
 * reply with a new instance list from an existing one.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a missing key can leave a non-null type such as instances
 * holding null.
 */
data class WaterfallResponseDTO(
    @SerializedName("waterfall_id")
    val waterfallId: String,
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("auto_load_delay")
    val autoloadDelay: Long?,
    @SerializedName("confidence")
    val confidence: ConfidenceDTO?,
    @SerializedName("instances")
    val instances: List<InstanceDto>,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("fast_impression_instances")
    val fastImpressionInstances: List<InstanceDto>?,
    @SerializedName("next_phase")
    val nextPhase: NextPhase?,
    @SerializedName("sbic")
    val serverBidsInstanceCaching: Boolean?,
    @SerializedName("cache_reason")
    val cacheReason: String?
) {
    companion object {
        // Copies the waterfall with the given instances, dropping fast impression
        // instances and next phase, and sets the cache reason to "cr".
        @JvmStatic
        fun withInstances(
            waterfall: WaterfallResponseDTO,
            instances: ArrayList<InstanceDto>
        ): WaterfallResponseDTO {
            // Arguments follow declaration order, and the two nulls fill fastImpressionInstances
            // and nextPhase. Adding or reordering a field means updating this call. The given list
            // is stored as passed.
            return WaterfallResponseDTO(
                waterfall.waterfallId,
                waterfall.autoRefresh,
                waterfall.autoloadDelay,
                waterfall.confidence,
                instances,
                waterfall.notifyParams,
                null,
                null,
                waterfall.serverBidsInstanceCaching,
                "cr"
            )
        }
    }
}
