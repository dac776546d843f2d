/*
 * Builds typed per-load LevelPlay parameters from a raw map of settings. The map values are
 * converted with toString, and consent is parsed by Consent.createFrom.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

data class LevelPlayLoadParams(
    val adUnitId: String,
    val consent: Consent,
    val adSpace: String?,
    val priceFloor: Double?,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
) {
    companion object {
        /**
         * Only adunit_id is required and gives InvalidConfiguration when it is missing. A
         * non-numeric _pf gives a null priceFloor. Autorefresh is on if either key holds a string
         * equal to "true" in any case; for example "TRUE" gives true and "yes" gives false.
         */
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, LevelPlayLoadParams> {
            val adUnitId = params["adunit_id"]?.toString()
                ?: return error(AdapterLoadError.InvalidConfiguration)

            return success(
                LevelPlayLoadParams(
                    adUnitId = adUnitId,
                    consent = Consent.createFrom(params),
                    adSpace = params["adapter_ad_space"]?.toString(),
                    priceFloor = params["_pf"]?.toString()?.toDoubleOrNull(),
                    apsSlotId = params["aps_slot_id"]?.toString(),
                    enableAutorefresh = (params["enable_autorefresh"]?.toString()?.toBoolean() ?: false) ||
                            (params["adapter_levelplay_enable_autorefresh"]?.toString()?.toBoolean() ?: false)
                )
            )
        }
    }
}
