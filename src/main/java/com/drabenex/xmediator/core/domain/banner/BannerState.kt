package com.drabenex.xmediator.core.domain.banner

/**
 * Banner viewability settings from the server (banner config): how long and how much of the view
 * must be seen for an impression, how often it is checked, and whether the network's own
 * impression callback is used.
 */
class BannerState(
    @JvmField val minViewTime: Long,
    @JvmField val interval: Long,
    @JvmField val threshold: Threshold,
    @JvmField val useNetworkCallbackEnabled: Boolean,
    @JvmField val viewErrorThreshold: Long,
) {
    companion object {
        @JvmField
        val DEFAULT = BannerState(1000L, 200L, Threshold.Percentage(50f), false, 1000L)
    }
}
