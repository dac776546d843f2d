package com.drabenex.xmediator.core.api.listeners

/**
 * Interface used to hear when the user earned the reward of a rewarded ad.
 */
public interface RewardListener {
    /**
     * Called when the user has earned the reward.
     */
    public fun onEarnedReward()
}
