package games.my.mrgs.gdpr

/**
 * Why the agreement is shown: first time, a new agreement version, or a new publisher.
 */
enum class MRGSGDPRShowReason {
    INITIAL,
    VERSION_UPDATE,
    PUBLISHER_UPDATE,
}
