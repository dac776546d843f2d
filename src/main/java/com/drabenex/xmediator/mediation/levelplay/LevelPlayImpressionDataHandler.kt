package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerHandler
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/**
 * The one impression listener for banners: LevelPlay reports banner impressions only through
 * impression data, which this forwards to the banner adapter that won the auction.
 */
internal object LevelPlayImpressionDataHandler {

    private val bannerImpressions = LevelPlayImpressionDataListener { impressionData ->
        if (impressionData.adFormat == "banner") {
            LevelPlayBannerHandler.onAdImpression(impressionData)
        }
    }

    /**
     * Registering twice keeps one listener, since LevelPlay is handed the same object.
     */
    fun register() {
        LevelPlay.removeImpressionDataListener(bannerImpressions)
        LevelPlay.addImpressionDataListener(bannerImpressions)
    }
}
