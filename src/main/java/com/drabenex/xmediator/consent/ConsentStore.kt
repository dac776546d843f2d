/*
 * Stores the app's consent flags and reads them back as ConsentInformation, and separately reads
 * IAB consent values into CmpConsentInformation. save and getConsentInformation share one private
 * preferences file. The CMP values come from the package's default preferences file, which this
 * class only reads. A null flag is stored as a missing key, so it reads back as null.
 */
package com.drabenex.xmediator.consent

import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.CmpConsentInformation

/**
 * Keeps the consent the app set (in the SDK's own preferences, so it outlives the process) and
 * reads what the app's consent-management platform stored under the IAB keys in the default
 * shared preferences.
 */
class ConsentStore(private val application: Application) {

    private val preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * This is a getter, not a stored value, so each call fetches the preferences object again.
     */
    private val cmpPreferences
        get() = application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE)

    fun save(consentInformation: ConsentInformation) {
        // apply() writes to disk in the background, but reads in the same process see the edit at
        // once.
        preferences.edit().apply {
            // A null flag removes its key instead of storing false; getBoolean then reads the
            // missing key back as null.
            putOrRemove(HAS_USER_CONSENT, consentInformation.hasUserConsent)
            putOrRemove(DO_NOT_SELL, consentInformation.doNotSell)
            putOrRemove(IS_CHILD_DIRECTED, consentInformation.isChildDirected)
            // isCMPAutomationEnabled is non-null, so it is always written; cmpDebugSettings is not
            // stored, so getConsentInformation returns it as null.
            putBoolean(IS_CMP_AUTOMATION_ENABLED, consentInformation.isCMPAutomationEnabled)
        }.apply()
    }

    fun getConsentInformation(): ConsentInformation = ConsentInformation(
        hasUserConsent = getBoolean(HAS_USER_CONSENT),
        doNotSell = getBoolean(DO_NOT_SELL),
        isChildDirected = getBoolean(IS_CHILD_DIRECTED),
        isCMPAutomationEnabled = preferences.getBoolean(IS_CMP_AUTOMATION_ENABLED, false),
    )

    fun getCmpConsentInformation(): CmpConsentInformation {
        val cmp = cmpPreferences
        // gdprApplies is read only when its key is present, so a missing key gives null rather
        // than 0.
        return CmpConsentInformation(
            gdprApplies = if (cmp.contains(GDPR_APPLIES)) cmp.getInt(GDPR_APPLIES, 0) else null,
            consentString = cmp.getString(TC_STRING, null),
            usPrivacyString = cmp.getString(US_PRIVACY_STRING, null),
            additionalConsentString = cmp.getString(ADDITIONAL_CONSENT, null),
        )
    }

    private fun getBoolean(key: String): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    private fun android.content.SharedPreferences.Editor.putOrRemove(key: String, value: Boolean?) {
        if (value == null) remove(key) else putBoolean(key, value)
    }

    private companion object {
        /**
         * Name of the SDK's own preferences file, which is separate from the file that
         * cmpPreferences reads.
         */
        const val PREFERENCES = "com.drabenex.xmediator.consent"
        const val HAS_USER_CONSENT = "has_user_consent"
        const val DO_NOT_SELL = "do_not_sell"
        const val IS_CHILD_DIRECTED = "is_child_directed"
        const val IS_CMP_AUTOMATION_ENABLED = "is_cmp_automation_enabled"
        const val GDPR_APPLIES = "IABTCF_gdprApplies"
        const val TC_STRING = "IABTCF_TCString"
        const val US_PRIVACY_STRING = "IABUSPrivacy_String"
        const val ADDITIONAL_CONSENT = "IABTCF_AddtlConsent"
    }
}
