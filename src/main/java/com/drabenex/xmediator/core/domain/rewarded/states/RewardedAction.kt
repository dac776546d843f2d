package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * The actions the rewarded (fullscreen) state machine reacts to.
 */
internal enum class RewardedAction {
    Load,
    Show,
    DoShow,
    AdClosed,
    AdDidReward,
    AdFailedToShow,
    ShowWaterfallFailed,
    LoadWaterfallFailed,
}
