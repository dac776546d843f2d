/*
 * Log categories for the three ad formats. Each getter builds a new Category on every access
 * instead of holding one.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.bannerAds get() = Category("BANNER-ADS")
internal val Category.Companion.interstitialAds get() = Category("INTERSTITIAL-ADS")
internal val Category.Companion.rewardedAds get() = Category("REWARDED-ADS")
