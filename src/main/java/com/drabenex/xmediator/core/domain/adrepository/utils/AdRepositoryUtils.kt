package com.drabenex.xmediator.core.domain.adrepository.utils

import android.app.Application
import com.drabenex.xmediator.core.api.Banner

/**
 * Tablets (smallest width of 600 dp or more) show tablet banners, other devices phone banners.
 */
class AdRepositoryUtils(private val application: Application) : BannerSizeDetector {

    override fun detect(): Banner.Size =
        if (application.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP) {
            Banner.Size.Tablet
        } else {
            Banner.Size.Phone
        }

    private companion object {
        const val TABLET_MIN_WIDTH_DP = 600
    }
}
