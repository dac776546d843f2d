package com.drabenex.xmediator.core.domain.adrepository.utils

import com.drabenex.xmediator.core.api.Banner

/**
 * The banner size this device shows.
 */
fun interface BannerSizeDetector {
    fun detect(): Banner.Size
}
