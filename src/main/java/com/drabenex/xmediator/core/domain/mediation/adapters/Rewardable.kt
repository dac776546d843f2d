package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.rewarded.RewardListener

/**
 * An ad that can reward the user; the reward is told to rewardListener.
 */
interface Rewardable {
    var rewardListener: RewardListener?
}
