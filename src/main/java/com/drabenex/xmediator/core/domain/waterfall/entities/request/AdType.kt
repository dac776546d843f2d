package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * value is the name the back end uses; longName tags the logs of an ad of this type.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded"),
}
