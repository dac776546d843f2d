/*
 * Converts a bid slot from JSON into a domain BidSlot. The ad_type and bid_type strings are
 * translated to enums by comparing them with each enum's value, and any partner list is mapped as
 * well.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal data class SlotDto(
    @SerializedName("bid_id") private val bidID: String,
    @SerializedName("instance_id") private val instanceId: String?,
    @SerializedName("ad_type") private val adType: String,
    @SerializedName("bid_type") private val bidType: String?,
    @SerializedName("partners") private val bidPartners: List<BidPartnerDto>?
) {
    fun toBidSlot(): BidSlot {
        // Only banner, interstitial and rewarded match; any other string throws
        // IllegalStateException through error, so one unknown ad type fails the whole conversion.
        val adType: AdType = when (adType) {
            AdType.BANNER.value -> AdType.BANNER
            AdType.INTERSTITIAL.value -> AdType.INTERSTITIAL
            AdType.REWARDED.value -> AdType.REWARDED
            else -> error("Unknown AdType: $adType")
        }
        val bidType: BidType? = when (bidType) {
            // A missing bid_type is allowed and stays null, while an unrecognised non-null value
            // throws.
            null -> null
            BidType.MRAID.value -> BidType.MRAID
            BidType.VAST.value -> BidType.VAST
            else -> error("Unknown BidType: $bidType")
        }
        return BidSlot(adType, bidID, bidType, bidPartners?.map { it.toBidPartner() }?.toMutableList(), instanceId)
    }
}
