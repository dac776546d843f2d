package games.my.mrgs.gdpr

/**
 * Custom agreement documents (asset paths); a null or empty one falls back to the bundled file.
 */
class MRGSGDPRShowParams @JvmOverloads constructor(
    val initialAgreementFile: String? = null,
    val updateAgreementFile: String? = null,
    val publisherUpdateFile: String? = null,
    val pipaInitialAgreementFile: String? = null,
    private val advertising: Boolean = false,
) {
    /**
     * Whether the documents ask for the advertising consent too.
     */
    fun withAdvertising(): Boolean = advertising
}
