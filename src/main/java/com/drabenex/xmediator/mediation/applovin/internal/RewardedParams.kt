/*
 * Carries the loader that a PreloadedRewardedAdapter takes its ad from.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class RewardedParams(val rewarded: RewardedLoader)
