/*
 * Logs ad revenue to AppsFlyer as an event. Its values are the caller's extra parameters, overlaid
 * by the fixed revenue, currency, network, unit and placement keys.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo
import com.appsflyer.AppsFlyerLib
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService

/**
 * Reports ad revenue (in USD) to AppsFlyer as an "af_ad_revenue" event.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object AppsFlyerAdRevenue {

    fun logAdRevenue(
        adNetwork: String,
        adUnit: String,
        placement: String,
        revenue: Double,
        additionalParameters: Map<String, String>?
    ) {
        // Nothing is sent, and nothing is logged, before MRGService has a context.
        val context = MRGService.getAppContext() ?: return
        val values = HashMap<String, Any>()
        // Extra parameters go in first, so a key such as af_revenue among them is overwritten by
        // the fixed values below.
        additionalParameters?.let { values.putAll(it) }
        values["af_revenue"] = revenue
        values["af_currency"] = "USD"
        values["ad_network"] = adNetwork
        values["ad_unit"] = adUnit
        values["placement"] = placement
        try {
            AppsFlyerLib.getInstance().logEvent(context, "af_ad_revenue", values)
        } catch (e: Exception) {
            MRGSLog.error("MRGSAnalytics couldn't log ad revenue: $e")
        }
    }
}
