package com.drabenex.xmediator.core.domain.banner.states

/**
 * The actions the banner state machine reacts to.
 */
enum class BannerAction {
    Cancel,
    Load,
    Show,
    passImpressions,
    passImpressionsCancelFix,
}
