package games.my.mrgs.gdpr

/**
 * The agreement the user accepted.
 */
interface MRGSGDPRAcceptedAgreement {
    val version: Int
    val date: Long
    val isAdvertisingAccepted: Boolean
    val publisher: String

    fun getGDPRHash(): String
}
