package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName

/**
 * A null bannerState counts as disabled; the per-network toggle can still enable the callback.
 */
fun LoadResult.useNetworkCallback() = bannerState?.useNetworkCallbackEnabled == true ||
    XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(networkName)
