package games.my.mrgs.gdpr

/**
 * The agreement the user is asked to accept, as the compliance server describes it.
 */
interface MRGSGDPRAgreement {
    val version: Int
    val date: Long
    val publisher: String
    val regulation: MRGSGDPRRegulation
}
