package com.drabenex.xmediator.core.domain.adrepository.utils

import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig

/**
 * The banner config received for phones also serves the banner size this device does not show;
 * for that size nothing is preloaded: every placement becomes lazy.
 */
object EntryConverter {

    fun forOtherBannerSize(config: AdTypeConfig): AdTypeConfig = convert(config = config)

    fun convert(config: AdTypeConfig): AdTypeConfig = config.copy(
        eagerPlacements = emptyList(),
        lazyPlacements = config.eagerPlacements + config.lazyPlacements,
    )
}
