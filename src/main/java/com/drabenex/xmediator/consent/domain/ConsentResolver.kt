package com.drabenex.xmediator.consent.domain

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads a vendor's consent from what the app's consent platform stored under the IAB keys in the
 * default shared preferences: the TCF vendor consent bits and the Google Additional Consent
 * string ("version~consented ids~dv.disclosed ids"). null when nothing was stored.
 */
class ConsentResolver(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * The vendor's bit (vendor 1 is the first character) of the TCF vendor consents.
     */
    fun getTcfVendorConsent(vendorId: Int): Boolean? {
        val consents = preferences.getString(TCF_VENDOR_CONSENTS, null) ?: return null
        if (vendorId < 1) return null
        return consents.getOrNull(vendorId - 1) == '1'
    }

    /**
     * true when the vendor is among the consented Additional Consent ids, false otherwise.
     */
    fun getAcVendorConsent(vendorId: Int): Boolean? {
        val addtlConsent = preferences.getString(ADDITIONAL_CONSENT, null) ?: return null
        val parts = addtlConsent.split('~')
        if (parts.size < 2) return null
        return parts[1].split('.').any { it.toIntOrNull() == vendorId }
    }

    private companion object {
        const val TCF_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        const val ADDITIONAL_CONSENT = "IABTCF_AddtlConsent"
    }
}
