package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

/**
 * What an adapter registers with a manager: the SDK's demand-only callbacks for its instance.
 */
typealias InterstitialAdapterListener = ISDemandOnlyInterstitialListener

typealias RewardedAdapterListener = ISDemandOnlyRewardedVideoListener
