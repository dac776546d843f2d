/*
 * Parses the server's compliance object into typed fields once, at construction, and keeps the
 * source JSON alongside them. Every field uses an opt getter, so a missing key never throws and
 * falls back to a default instead.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY

import org.json.JSONObject

private const val J_COUNTRY = "country"
private const val J_CITY = "city"
private const val J_SHOW_GDPR = "showGDPR"
private const val J_SHOW_PIPA = "showPIPA"
private const val J_SHOW_CCPA = "showCCPA"
private const val J_SHOW_COPPA = "showCOPPA"
private const val J_GDPR_VERSION = "gdprVersion"
private const val J_GDPR_DATE = "gdprDate"
private const val J_NEW_PUBLISHER = "newPublisher"
private const val J_CHANGING_GDPR_VERSION = "changingGdprVersion"
private const val J_SERVER_TIME_UNIX = "serverTimeUnix"

@RestrictTo(LIBRARY)
class ComplianceInfo(originalJson: JSONObject) {

    /**
     * The JSONObject is kept by reference, so later changes to it show here but not in the fields
     * already parsed below.
     */
    val originalJson: JSONObject = originalJson

    val country: String = originalJson.optString(J_COUNTRY)
    val city: String = originalJson.optString(J_CITY)
    /**
     * Each regulation flag is true only when its integer key is positive: 1 gives true, while 0, a
     * negative number or an absent key gives false.
     */
    val isUnderGDPR: Boolean = originalJson.optInt(J_SHOW_GDPR, 0) > 0
    val isUnderPIPA: Boolean = originalJson.optInt(J_SHOW_PIPA, 0) > 0
    val isUnderCCPA: Boolean = originalJson.optInt(J_SHOW_CCPA, 0) > 0
    val isUnderCOPPA: Boolean = originalJson.optInt(J_SHOW_COPPA, 0) > 0
    /**
     * A missing agreement version defaults to 1, while a missing publisher agreement version below
     * defaults to 0.
     */
    val agreementVersion: Int = originalJson.optInt(J_GDPR_VERSION, 1)
    val agreementTime: Long = originalJson.optLong(J_GDPR_DATE, 0)
    val publisher: String = originalJson.optString(J_NEW_PUBLISHER)
    val publisherAgreementVersion: Int = originalJson.optInt(J_CHANGING_GDPR_VERSION, 0)
    val serverTimeUnix: Long = originalJson.optLong(J_SERVER_TIME_UNIX, 0)

    override fun toString(): String {
        return "ComplianceInfo(" +
                "country=$country, " +
                "city=$city, " +
                "isUnderGDPR=$isUnderGDPR, " +
                "isUnderPIPA=$isUnderPIPA, " +
                "isUnderCCPA=$isUnderCCPA, " +
                "isUnderCOPPA=$isUnderCOPPA, " +
                "agreementVersion=$agreementVersion, " +
                "agreementTime=$agreementTime, " +
                "publisher='$publisher', " +
                "publisherAgreementVersion=$publisherAgreementVersion" +
                "serverTimeUnix=$serverTimeUnix" +
                ")"
    }
}
