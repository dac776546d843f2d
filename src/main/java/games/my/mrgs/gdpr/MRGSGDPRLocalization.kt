package games.my.mrgs.gdpr

/**
 * A localization of the agreement, for a language tag such as "en" or "pt-BR".
 */
class MRGSGDPRLocalization(val language: String)
