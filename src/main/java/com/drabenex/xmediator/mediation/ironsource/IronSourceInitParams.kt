/*
 * Parses the adapter's initialization map into IronSourceInitParams and returns an error result
 * with InvalidConfiguration when the map is null or has no usable app_key. Each flag is read by
 * converting its entry to a string and testing that string for true. The three bidding API
 * switches are stored inverted from their disabled keys.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class IronSourceInitParams(
    val applicationContext: Context,
    val appKey: String,
    val verbose: Boolean,
    val mediationName: String,
    val enableIrsDebugLogs: Boolean,
    /** Force-disable via `adapter_irs_new_bidding_api_ban_disabled`=`true`. */
    val newBiddingApiBan: Boolean,
    /** Force-disable via `adapter_irs_new_bidding_api_itt_disabled`=`true`. */
    val newBiddingApiItt: Boolean,
    /** Idem [newBiddingApiItt] para rewarded, via `adapter_irs_new_bidding_api_rew_disabled`. */
    val newBiddingApiRew: Boolean
) {
    companion object {
        fun createFrom(
            applicationContext: Context,
            map: Map<String, Any?>?
        ): Either<AdapterLoadError, IronSourceInitParams> {
            return if (map != null) {
                val appKey = map["app_key"]?.toString()
                // A missing mediation_name falls back to XMediator; any non-null value is used
                // through toString, even an empty one.
                val mediationName = map["mediation_name"]?.toString()  ?: "XMediator"
                // The nullable toBoolean gives true only for the text true, ignoring case, so a
                // missing key or a value such as 1 yields false.
                val verbose = map["verbose"]?.toString().toBoolean()
                val enableIrsDebugLogs = map["adapter_irs_debug_logs"]?.toString().toBoolean()
                val newBiddingApiIttDisabled =
                    map["adapter_irs_new_bidding_api_itt_disabled"]?.toString().toBoolean()
                val newBiddingApiRewDisabled =
                    map["adapter_irs_new_bidding_api_rew_disabled"]?.toString().toBoolean()
                val newBiddingApiBanDisabled =
                    map["adapter_irs_new_bidding_api_ban_disabled"]?.toString().toBoolean()

                // An app key that is null, empty or only whitespace is rejected, so "  " gives
                // InvalidConfiguration.
                if (appKey.isNullOrBlank()) {
                    error(AdapterLoadError.InvalidConfiguration)
                } else {
                    success(
                        IronSourceInitParams(
                            applicationContext = applicationContext,
                            appKey = appKey,
                            verbose = verbose,
                            mediationName = mediationName,
                            enableIrsDebugLogs = enableIrsDebugLogs,
                            newBiddingApiBan = !newBiddingApiBanDisabled,
                            newBiddingApiItt = !newBiddingApiIttDisabled,
                            newBiddingApiRew = !newBiddingApiRewDisabled
                        )
                    )
                }
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
