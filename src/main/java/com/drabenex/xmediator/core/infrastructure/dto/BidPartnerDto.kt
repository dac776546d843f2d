/*
 * Gson-mapped bid partner entry that converts to the domain BidPartner.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

data class BidPartnerDto(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("params")
    var params: MutableMap<String, @JvmSuppressWildcards Any>,
) {
    /**
     * Reads the mutable fields when called, so the result reflects any changes made to them before
     * the call.
     */
    fun toBidPartner(): BidPartner {
        return BidPartner(
            id,
            name,
            params
        )
    }
}
