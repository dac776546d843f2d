/*
 * Values for the regulation an agreement carries: none, GDPR or PIPA.
 */
package games.my.mrgs.gdpr

enum class MRGSGDPRRegulation {
    NONE,
    GDPR,
    PIPA,
}
