/*
 * Carries the placement id and custom properties for one ad fetch; toString labels the id as
 * placement.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties

data class AdLoadData(
    val placementId: String,
    val customProperties: CustomProperties
) {
    override fun toString(): String =
        "AdLoadData(placement=$placementId, customProperties=$customProperties)"
}
