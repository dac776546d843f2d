/*
 * Identifies an ad slot by its ad type together with its placement id, giving value equality so
 * two instances built from the same pair match as map keys or set members.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class Placement(val adType: AdType, val placementId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Placement) return false

        if (adType != other.adType) return false
        if (placementId != other.placementId) return false

        return true
    }

    /**
     * Mixes both fields with the usual 31 multiplier, so placements that are equal always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = adType.hashCode()
        result = 31 * result + placementId.hashCode()
        return result
    }


    override fun toString(): String {
        return "Placement(adType=$adType, placementId=$placementId)"
    }

}
