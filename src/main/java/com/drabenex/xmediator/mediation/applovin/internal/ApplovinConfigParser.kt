/*
 * Turns a raw parameter map into PostbidParams, or into InvalidConfiguration when adunit_id is
 * missing or not a String.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal object ApplovinConfigParser {

    fun parse(params: Map<String, Any?>): Either<AdapterLoadError, PostbidParams> {
        // Elvis binds tighter than ||, so either autorefresh key can switch autorefresh on. A
        // value counts only if its text is "true" in any letter case: "TRUE" gives true, but "1"
        // or "yes" give false. fixAutoRefresh stays true unless
        // adapter_max_fix_autorefresh_disabled is present, whatever value it holds.
        return (params["adunit_id"] as? String)
            ?.let { adUnitId ->
                success(
                    PostbidParams(
                        adUnitId = adUnitId,
                        adSpace = params["adapter_ad_space"]?.toString(),
                        apsSlotId = params["aps_slot_id"]?.toString(),
                        maxEnableAutorefresh = params["adapter_max_enable_autorefresh"]?.toString()
                            ?.toBoolean()
                            ?: false || params["enable_autorefresh"]?.toString()?.toBoolean()
                            ?: false,
                        fixAutoRefresh = !params.containsKey("adapter_max_fix_autorefresh_disabled")
                    )
                )
            }
            ?: error(AdapterLoadError.InvalidConfiguration)
    }
}
