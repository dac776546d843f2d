package com.drabenex.xmediator.core.domain.rewarded

/**
 * Told by a rewarded adapter when the network grants the reward.
 */
interface RewardListener {
    fun onEarnReward()
}
