package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.BannerState
import com.drabenex.xmediator.core.domain.banner.RefreshInterval

/**
 * How a banner filled by this waterfall refreshes, and its viewability settings (null: defaults).
 */
data class WaterfallSettings(
    val refreshInterval: RefreshInterval,
    val bannerState: BannerState?,
)
