/*
 * Holds a consent record the user accepted: agreement version, acceptance date, advertising choice
 * and publisher, plus a hash that stays private and is exposed only through getGDPRHash.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY

import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement

@RestrictTo(LIBRARY)
class AcceptedAgreement(
    override val version: Int,
    override val date: Long,
    override val isAdvertisingAccepted: Boolean,
    override val publisher: String,
    private val hash: String
): MRGSGDPRAcceptedAgreement {
    /**
     * Returns the hash given to the constructor, unchanged.
     */
    override fun getGDPRHash(): String = hash

    override fun toString(): String =
        "AcceptedAgreement(version=$version," +
                " date=$date," +
                " isAdvertisingAccepted=$isAdvertisingAccepted," +
                " publisher='$publisher'," +
                " hash='$hash')"
}
