/*
 * Passes a vendor consent to the AppLovin SDK. The ac_vendor_id entry must be a String holding an
 * integer, and consent is set only when ConsentUtils gives a non-null answer for it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.ConsentUtils

internal object ConsentSettings {

    fun applyConsent(params: Map<String, Any?>, context: Context, category: Category) {
        val vendorIdMessageBuilder = StringBuilder()
        vendorIdMessageBuilder.apply {
            append("Setting setHasUserConsent of vendorId:")
            (params["ac_vendor_id"] as? String)?.toIntOrNull()?.also { vendorId ->
                append(" $vendorId")
                ConsentUtils.hasAcConsent(vendorId)?.also {
                    append(" with value: $it")
                    AppLovinPrivacySettings.setHasUserConsent(it, context)
                }
            }
        }
        // Logged even when nothing was applied; a missing id logs only the fixed prefix.
        XMediatorLogger.debug(category) { vendorIdMessageBuilder.toString() }
    }
}
