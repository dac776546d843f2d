/*
 * Adapts a ComplianceInfo fetched from the server to the MRGSGDPRAgreement interface. Version,
 * date and publisher are read from the wrapped object on each access rather than copied at
 * construction.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY

import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRRegulation

@RestrictTo(LIBRARY)
class Agreement(compliance: ComplianceInfo) : MRGSGDPRAgreement {

    private val compliance: ComplianceInfo = compliance

    override val version: Int
        get() = compliance.agreementVersion

    override val date: Long
        get() = compliance.agreementTime

    override val publisher: String
        get() = compliance.publisher

    override val regulation: MRGSGDPRRegulation
        get() = when {
            // PIPA is checked first, so a response that flags both PIPA and GDPR reports PIPA;
            // with neither flag set the regulation is NONE.
            compliance.isUnderPIPA -> MRGSGDPRRegulation.PIPA
            compliance.isUnderGDPR -> MRGSGDPRRegulation.GDPR
            else -> MRGSGDPRRegulation.NONE
        }

    override fun toString(): String {
        return "Agreement(version=${compliance.agreementVersion}," +
                " date=${compliance.agreementTime}," +
                " publisher='${compliance.publisher}'" +
                "regulation=$regulation, )"
    }
}
