/*
 * Stores the AppsFlyer consent state as one JSON string under the "tcfCache" key in a private
 * SharedPreferences file. write builds that JSON from a TCFType and an optional AppsFlyerConsent
 * and replaces the whole entry. readTCFType and readConsent each parse the same entry back on
 * their own.
 */
package games.my.mrgs.analytics.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.RestrictTo
import androidx.core.content.edit

import com.appsflyer.AppsFlyerConsent

import games.my.mrgs.MRGSLog

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Storage(val context: Context) {

    /**
     * The getter asks the context for the same named file on every access instead of keeping a
     * reference.
     */
    private val prefs: SharedPreferences
        get() {
            return context.getSharedPreferences(
                "mrgservice.comon.analytics_shared_preferences",
                Context.MODE_PRIVATE
            )
        }

    /**
     * Returns true for any stored string, even an empty one, which both read methods treat as
     * absent.
     */
    fun hasTctCache(): Boolean {
        return prefs.getString("tcfCache", null) != null
    }

    /**
     * Save data in specific format
     * {"tcfType": "automatic", "user_subject_to_gdpr": boolean, "data_usage": boolean, "ads_personalization": boolean}
     */
    fun write(type: TCFType) = write(type, null)

    /**
     * Each call overwrites the previous cache. With a null consent the three consent keys are left
     * out, e.g. write(TCFType.AUTOMATIC) stores only {"tcfType":"automatic"}.
     */
    fun write(type: TCFType, consent: AppsFlyerConsent? = null) {
        val json = JSONObject().apply {
            put("tcfType", type.value)
            if (consent != null) {
                put("user_subject_to_gdpr", consent.isUserSubjectToGDPR)
                put("data_usage", consent.hasConsentForDataUsage)
                put("ads_personalization", consent.hasConsentForAdsPersonalization)
            }
        }
        // The edit extension uses apply by default, so the write is asynchronous.
        prefs.edit {
            putString("tcfCache", json.toString())
        }
    }

    fun readTCFType(): TCFType? {
        val cache = prefs.getString("tcfCache", null)
        if (cache.isNullOrEmpty()) {
            return null
        }
        return try {
            val json = JSONObject(cache)
            // A missing tcfType key, or any value other than the two enum strings, is logged and
            // gives null.
            when (val tcfType = json.optString("tcfType")) {
                TCFType.AUTOMATIC.value -> TCFType.AUTOMATIC
                TCFType.MANUAL.value -> TCFType.MANUAL
                else -> {
                    MRGSLog.d("MRGSAppsFlyer error, unknown tcf type: $tcfType")
                    null
                }
            }
        } catch (e: Exception) {
            MRGSLog.d("MRGSAppsFlyer error, couldn't read tcf type: $e")
            null
        }

    }

    fun readConsent(): AppsFlyerConsent? {
        val cache = prefs.getString("tcfCache", null)
        if (cache.isNullOrEmpty()) {
            return null
        }
        return try {
            val json = JSONObject(cache)
            // optBoolean defaults to false, so a cache written without consent, like the AUTOMATIC
            // example above, reads back as an all-false consent rather than null.
            AppsFlyerConsent(
                json.optBoolean("user_subject_to_gdpr"),
                json.optBoolean("data_usage"),
                json.optBoolean("ads_personalization")
            )
        } catch (e: Exception) {
            MRGSLog.d("MRGSAppsFlyer error, couldn't read consent: $e")
            null
        }

    }
}
