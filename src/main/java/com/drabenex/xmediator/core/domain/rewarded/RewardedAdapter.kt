package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable

/**
 * A fullscreen adapter that also rewards the user.
 */
abstract class RewardedAdapter : InterstitialAdapter(), Rewardable {

    override var rewardListener: RewardListener? = null
}
